/*
 * Handles the broadcast delivered for a BLE scan and logs the callback type, hit count, error
 * code, and whether the background service and engine are up. On a nonzero error code it stops
 * after logging. Otherwise it calls AppEngine.ensureStarted, takes a partial wake lock, and asks
 * AppChannels.requestWake, releasing the lock in that call's completion callback.
 */
package com.teltatia.teltatia

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager

/**
 * PendingIntent ile başlatılan BLE taramasının sonuçlarını alır; hata yoksa
 * AppEngine'i başlatır ve Dart tarafını uyandırır.
 */
class BleWakeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        NativeLog.init(app)

        // A missing error extra defaults to 0, so an intent without an error code counts as
        // success.
        val error = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0)
        val type = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1)
        val results = intent.getParcelableArrayListExtra<ScanResult>(
            BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
        )
        // A null result list counts as zero hits. The results are only counted for the log line.
        val hits = results?.size ?: 0

        NativeLog.i(
            "UrsWake",
            "wake: callbackType=$type hits=$hits error=$error " +
                "service=${BackgroundSyncService.running} engine=${AppEngine.peek() != null}",
        )

        if (error != 0) return

        AppEngine.ensureStarted(app, "ble wake")

        // Dart bitirmezse kilit en geç WAKE_LOCK_MAX_MS sonra kendiliğinden bırakılır.
        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "teltatia:ble-wake")
        wakeLock.acquire(WAKE_LOCK_MAX_MS)

        AppChannels.requestWake {
            NativeLog.i("UrsWake", "wake: dart finished")
            // The timeout may already have released the lock, so release is attempted only while
            // it is still held.
            if (wakeLock.isHeld) wakeLock.release()
        }
    }

    private companion object {
        const val WAKE_LOCK_MAX_MS = 120_000L
    }
}
