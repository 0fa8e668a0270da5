package com.teltatia.qring_plugin

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import com.lanriren.ble.base.bluetooth.BleBaseControl
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.bluetooth.DeviceManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.Constants
import com.lanriren.ble.base.communication.LargeDataHandler
import com.lanriren.ble.base.communication.entity.StartEndTimeEntity
import com.lanriren.ble.base.communication.req.BloodOxygenSettingReq
import com.lanriren.ble.base.communication.req.BpSettingReq
import com.lanriren.ble.base.communication.req.HeartRateSettingReq
import com.lanriren.ble.base.communication.req.HrvSettingReq
import com.lanriren.ble.base.communication.req.PressureSettingReq
import com.lanriren.ble.base.communication.req.SugarLipidsSettingReq
import com.lanriren.ble.base.scan.BleScannerHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodChannel

class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    @Volatile private var measureActive = false
    @Volatile private var historySyncing = false
    @Volatile private var heartStreamMode = false
    private var keepAliveServiceRequested = false
    private var calibrationResult: MethodChannel.Result? = null
    @Volatile private var deviceSupportCache: Map<String, Boolean>? = null
    @Volatile private var timeFeaturesCache: Map<String, Boolean>? = null
    @Volatile private var ringHrStartInterval: Int? = null
    @Volatile private var supportIntervalTempCap: Boolean? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * lazy evaluates once. If this is first read before application is set, null is kept for the
     * plugin's lifetime and keep-alive reads as false.
     */
    private val nativePrefs: SharedPreferences? by lazy {
        application?.getSharedPreferences("qring_plugin", Context.MODE_PRIVATE)
    }
    private val PREF_KEEP_ALIVE = "background_keep_alive"

    private var lastTempWriteFrame: ByteArray? = null
    private var application: android.app.Application? = null

    /**
     * All of these must hold: SDK initialised, connected, a known address, and the write
     * characteristic discovered on the GATT service. Any exception counts as not ready.
     */
    private fun isWriteChannelReady(): Boolean {
        if (!ensureSdkInitialized()) return false
        if (!BleOperateManager.getInstance().isConnected) return false
        val mac = lastConnectedMac ?: return false
        return try {
            val gatt = BleBaseControl.getInstance().getGatt(mac) ?: return false
            val svc = gatt.getService(Constants.UUID_SERVICE) ?: return false
            svc.getCharacteristic(Constants.UUID_WRITE) != null
        } catch (_: Exception) {
            false
        }
    }

    private fun runWhenWriteReady(
        result: MethodChannel.Result,
        timeoutMs: Long = 4000,
        pollMs: Long = 50,
        settleMs: Long = 100,
        action: () -> Unit,
    ) {
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // The fast path runs action synchronously on the caller's thread with no settle delay.
        if (isWriteChannelReady()) {
            try {
                action()
                result.success(null)
            } catch (e: Exception) {
                result.error("WRITE_ERROR", e.javaClass.simpleName, null)
            }
            return
        }
        // Poll until the write characteristic is discovered or the deadline passes.
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        // fired makes the runnable a no-op once the channel was found, so action and result run at
        // most once from the polling path. Every exit answers result exactly once: success,
        // WRITE_ERROR, NOT_CONNECTED or WRITE_CHANNEL_NOT_READY.
        val runnable = object : Runnable {
            var fired = false
            override fun run() {
                if (fired) return
                if (isWriteChannelReady()) {
                    fired = true
                    mainHandler.postDelayed({
                        // The link can drop during the settleMs wait, so connection is checked
                        // again before writing. With the defaults the write goes out 100 ms after
                        // discovery.
                        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                            result.error("NOT_CONNECTED", "Device disconnected", null)
                        } else {
                            try {
                                action()
                                result.success(null)
                            } catch (e: Exception) {
                                result.error("WRITE_ERROR", e.javaClass.simpleName, null)
                            }
                        }
                    }, settleMs)
                    return
                }
                if (SystemClock.elapsedRealtime() >= deadline) {
                    result.error(
                        "WRITE_CHANNEL_NOT_READY",
                        "Write characteristic not discovered within ${timeoutMs}ms",
                        null
                    )
                    return
                }
                mainHandler.postDelayed(this, pollMs)
            }
        }
        mainHandler.postDelayed(runnable, pollMs)
    }

    /**
     * Snap [minutes] to the nearest supported device interval; 99 when disabled.
     * 1 is only accepted when [allowSmart].
     */
    private fun normalizeIntervalMin(minutes: Int, enabled: Boolean, allowSmart: Boolean = false): Int {
        // 99 is the disabled sentinel, whatever minutes holds.
        if (!enabled) return 99
        if (allowSmart && minutes == 1) return 1
        if (minutes in VALID_INTERVALS_MIN) return minutes
        // VALID_INTERVALS_MIN must be non-empty. The comparison is strict, so on a tie the earlier
        // entry in the list wins. Without allowSmart, 1 is snapped like any other value.
        var nearest = VALID_INTERVALS_MIN[0]
        for (candidate in VALID_INTERVALS_MIN) {
            if (kotlin.math.abs(candidate - minutes) < kotlin.math.abs(nearest - minutes)) {
                nearest = candidate
            }
        }
        return nearest
    }

    /** OFF / Smart / ON, derived from what [normalizeIntervalMin] produces. */
    private fun intervalMode(enabled: Boolean, intervalMin: Int): String = when {
        // 99 is checked first, so a disabled interval reads "off" even if enabled is true. 1 reads
        // "smart" regardless of enabled. Any other value, including 0 (unknown), follows enabled.
        intervalMin == 99 -> "off"
        intervalMin == 1 -> "smart"
        enabled -> "on"
        else -> "off"
    }

    /** Log the exact BLE frame we are about to send. */
    private fun logReqFrame(label: String, req: com.lanriren.ble.base.communication.req.BaseReqCmd) {
        val bytes = req.data
        val hex = bytes.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }
        // Each byte is masked to 0..255 before hex formatting, so -1 prints as FF. The command id
        // drops the top bit: 0x96 & 0x7F = 22. An empty frame throws on bytes[0].
        android.util.Log.d("QRingPlugin", "app->device $label cmd=${bytes[0].toInt() and 0x7F} payload=[$hex]")
    }

    private fun setQringIntervalSettings(
        heart: Boolean,
        heartIntervalMin: Int,
        spo2: Boolean,
        spo2IntervalMin: Int,
        temp: Boolean,
        tempIntervalMin: Int,
        pressure: Boolean? = null,
        hrv: Boolean? = null,
        bp: Boolean? = null,
        bpMultiple: Int = 60,
        bpStartHour: Int = 0,
        bpStartMinute: Int = 0,
        bpEndHour: Int = 23,
        bpEndMinute: Int = 59,
    ) {
        // Only heart accepts 1 (smart). Spo2 snaps 1 to the nearest valid interval.
        val hrInterval = normalizeIntervalMin(heartIntervalMin, heart, allowSmart = true)
        val spo2Interval = normalizeIntervalMin(spo2IntervalMin, spo2)
        val heartReq = HeartRateSettingReq.getWriteInstance(
            heart, hrInterval, resolveHrStartInterval(ringHrStartInterval), 0, 0, true
        )
        val spo2Req = BloodOxygenSettingReq.getWriteInstance(spo2, spo2Interval.toByte())
        logReqFrame("HeartRateSettingReq", heartReq)
        logReqFrame("BloodOxygenSettingReq", spo2Req)
        // Every write passes a null callback, so nothing here confirms the ring applied the
        // setting. Read back with readQringIntervalSettings to check.
        CommandHandle.getInstance().executeReqCmd(heartReq, null)
        CommandHandle.getInstance().executeReqCmd(spo2Req, null)
        val tempInterval = normalizeTempIntervalMin(tempIntervalMin, temp)
        // The selector 3 matches the one used by the temperature read in
        // readQringIntervalSettings.
        val tempReq = SugarLipidsSettingReq.getWriteInstance(
            3.toByte(),
            temp,
            tempInterval,
            5,
        )
        logReqFrame("SugarLipidsSettingReq(temp)", tempReq)
        // Remember the exact temperature frame that was sent.
        lastTempWriteFrame = tempReq.data
        CommandHandle.getInstance().executeReqCmd(tempReq, null)

        // A null bp, pressure or hrv sends no frame for that setting, so the ring keeps its
        // current value.
        if (bp != null) {
            // Out-of-range times are clamped rather than rejected. For example, hour 25 becomes 23
            // and minute -5 becomes 0.
            val timeEntity = StartEndTimeEntity(
                bpStartHour.coerceIn(0, 23),
                bpStartMinute.coerceIn(0, 59),
                bpEndHour.coerceIn(0, 23),
                bpEndMinute.coerceIn(0, 59),
            )
            val normalizedBpMultiple = normalizeBpMultiple(bpMultiple)
            val bpReq = BpSettingReq.getWriteInstance(
                bp,
                timeEntity,
                normalizedBpMultiple,
            )
            logReqFrame("BpSettingReq", bpReq)
            CommandHandle.getInstance().executeReqCmd(bpReq, null)
        }

        if (pressure != null) {
            val pressureReq = PressureSettingReq.getWriteInstance(pressure)
            logReqFrame("PressureSettingReq", pressureReq)
            CommandHandle.getInstance().executeReqCmd(pressureReq, null)
        }

        if (hrv != null) {
            val hrvReq = HrvSettingReq.getWriteInstance(hrv)
            logReqFrame("HrvSettingReq", hrvReq)
            CommandHandle.getInstance().executeReqCmd(hrvReq, null)
        }
    }

    private fun readQringIntervalSettings(onDone: (Map<String, Any>) -> Unit) {
        // Defaults reported for any setting whose read-back never arrives.
        val result = hashMapOf<String, Any>(
            "heart" to false,
            "heartInterval" to 0,        // 0=unknown, 99=off, 1=smart, N=normal
            "heartMode" to "off",        // reported ring scheduler state
            "spo2" to false,
            "spo2Interval" to 0,         // 0=unknown, 99=off, N=minutes
            "spo2Mode" to "off",
            "pressure" to false,
            "hrv" to false,
            "bp" to false,
            "bpInterval" to 60,
            "temp" to "unknown",        // "unknown","off","on"
        )
        val lock = Any()
        // This must equal the number of read requests issued below (six). Each callback calls
        // complete() once, even for an unexpected response type, so one foreign reply still counts
        // down.
        var remaining = 6
        var done = false

        // done guarantees onDone fires once, whether the last reply or the timeout comes first.
        // Replies after the timeout still write into result but never trigger onDone again.
        fun complete() {
            var shouldFire = false
            synchronized(lock) {
                remaining--
                if (remaining == 0 && !done) {
                    shouldFire = true
                    done = true
                }
            }
            // Post to main thread
            if (shouldFire) mainHandler.post { onDone(result) }
        }

        CommandHandle.getInstance().executeReqCmd(HeartRateSettingReq.getReadInstance(),
            com.lanriren.ble.base.communication.ICommandResponse<com.lanriren.ble.base.communication.rsp.BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is HeartRateResponse) {
                    result["heart"] = baseRspCmd.isEnable()
                    // The byte is read unsigned so values above 127 stay positive. For example, a
                    // raw -1 becomes 255, and 0x63 becomes 99 (off).
                    val mins = baseRspCmd.getInterval().toInt() and 0xFF
                    result["heartInterval"] = mins
                    result["heartMode"] = intervalMode(
                        baseRspCmd.isEnable(),
                        mins,
                    )
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(BloodOxygenSettingReq.getReadInstance(),
            com.lanriren.ble.base.communication.ICommandResponse<com.lanriren.ble.base.communication.rsp.BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is BloodOxygenResponse) {
                    result["spo2"] = baseRspCmd.isEnable()
                    val mins = baseRspCmd.getInterval().toInt() and 0xFF
                    result["spo2Interval"] = mins
                    result["spo2Mode"] = intervalMode(
                        baseRspCmd.isEnable(),
                        mins,
                    )
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(PressureSettingReq.getReadInstance(),
            com.lanriren.ble.base.communication.ICommandResponse<com.lanriren.ble.base.communication.rsp.BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is PressureResponse) {
                    result["pressure"] = baseRspCmd.isEnable()
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(HrvSettingReq.getReadInstance(),
            com.lanriren.ble.base.communication.ICommandResponse<com.lanriren.ble.base.communication.rsp.BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is HrvResponse) {
                    result["hrv"] = baseRspCmd.isEnable()
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(BpSettingReq.getReadInstance(),
            com.lanriren.ble.base.communication.ICommandResponse<com.lanriren.ble.base.communication.rsp.BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is BpResponse) {
                    result["bp"] = baseRspCmd.isEnable()
                    result["bpInterval"] = baseRspCmd.getIntervalInMinutes()
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(SugarLipidsSettingReq.getReadInstance(3.toByte()),
            com.lanriren.ble.base.communication.ICommandResponse<com.lanriren.ble.base.communication.rsp.BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is com.lanriren.ble.base.communication.rsp.SugarLipidsResponse) {
                    result["temp"] = if (baseRspCmd.isEnable()) "on" else "off"
                }
                complete()
            }
        )

        // Safety timeout: guarantee onDone is called even if some SDK responses never arrive.
        mainHandler.postDelayed({
            // This already runs on the main looper, so onDone is called directly. Whatever keys
            // arrived by 6000 ms are reported; the rest keep their defaults.
            val shouldForce = synchronized(lock) {
                if (!done) {
                    done = true
                    true
                } else false
            }
            if (shouldForce) onDone(result)
        }, 6000L)
    }

    // --- Reconnection ---
    private var lastConnectedMac: String? = null

    private fun fullDisconnect() {
        // Clear cached device-capability flags.
        deviceSupportCache = null
        timeFeaturesCache = null
        // Cancel any in-flight ring calibration.
        if (calibrationResult != null) {
            finishRingCalibration(false, "disconnect")
        }
        // Reset stream and measurement state.
        supportIntervalTempCap = null
        heartStreamMode = false
        stopHeartMeasure()
        stopAutoMonitor()
        historySyncing = false
        disarmGlobalWatchdog()
        measureActive = false
        removeRealtimeHeart()

        // Stop reconnection before disconnecting.
        BleBaseControl.getInstance().setNeedReconnect(false)

        // Clear the pending write queue.
        BleOperateManager.getInstance().getLocalWriteRequestConcurrentHashMap().clear()

        // Disable LargeDataHandler.
        try {
            LargeDataHandler.getInstance().disEnable()
        } catch (e: Exception) {
            android.util.Log.w("QRingPlugin", "LargeDataHandler disEnable failed: $e")
        }

        // A connect attempt is still in flight when connecting but not yet connected.
        // Read this before disconnect() clears the flags; a pending attempt's GATT is
        // closed explicitly below.
        val bc = BleBaseControl.getInstance()
        val attemptInFlight = try {
            bc.isConnecting && !bc.ismIsConnected()
        } catch (_: Exception) { false }
        // The address is read before disconnect() for the same reason. If either read throws, no
        // GATT close is attempted.
        val pendingMac = try { bc.getmDeviceAddress() } catch (_: Exception) { null }

        BleOperateManager.getInstance().disconnect()

        if (attemptInFlight && pendingMac != null) {
            try {
                bc.getGatt(pendingMac)?.close()
                emitDiag("disconnect: pending attempt cancelled, gatt closed")
            } catch (e: Exception) {
                android.util.Log.w("QRingPlugin", "cancel pending attempt failed: $e")
                emitDiag("disconnect: cancel pending attempt failed (${e.javaClass.simpleName})")
            }
        }

        // Clear the SDK's stored device address.
        try { BleOperateManager.getInstance().setMacNull() } catch (e: Exception) {
            android.util.Log.w("QRingPlugin", "setMacNull failed: $e")
        }
    }

    /**
     * Unbind the current ring: stop the keep-alive service, disconnect, remove the
     * system bond and clear the SDK's stored device address.
     */
    private fun fullUnbind() {
        // force sends the stop intent even if this instance never recorded a start request.
        stopKeepAliveService(force = true)
        // The address is captured before teardown because lastConnectedMac is cleared at the end
        // of unbind.
        val mac = lastConnectedMac
        if (mac != null) setBondDeclined(mac, false)
        fullDisconnect()

        if (mac != null) {
            try {
                BleScannerHelper.getInstance().removeMacSystemBond(mac)
                Log.d("QRingPlugin", "[QR] bond removed for $mac")
            } catch (e: Exception) {
                Log.w("QRingPlugin", "removeMacSystemBond failed: $e")
            }
        }
        // Also drop any cached system-bonded BLE device the scanner knows about.
        try {
            BleScannerHelper.getInstance().removeSystemBle()
        } catch (e: Exception) {
            Log.w("QRingPlugin", "removeSystemBle failed: $e")
        }

        // Clear the ring's address from BleOperateManager.
        BleOperateManager.getInstance().setMacNull()
        // Reset the device manager and the reconnect MAC.
        try {
            DeviceManager.getInstance().reSet()
            BleOperateManager.getInstance().setReConnectMac(null)
        } catch (e: Exception) {
            android.util.Log.w("QRingPlugin", "[QR] unbind: SDK address reset failed: $e")
        }
        lastConnectedMac = null
        android.util.Log.d("QRingPlugin", "[QR] unbind done (reconnect off, GATT closed, bond removal requested, SDK address cleared)")
    }

    private fun getHealthBuffer(): MutableList<HealthBufferEntry> = sharedHealthBuffer

    private fun keepAliveEnabled(): Boolean =
        nativePrefs?.getBoolean(PREF_KEEP_ALIVE, false) ?: false

    private fun setKeepAliveEnabled(value: Boolean) {
        nativePrefs?.edit()?.putBoolean(PREF_KEEP_ALIVE, value)?.apply()
    }

    private fun startKeepAliveService() {
        val appContext = application ?: return
        if (!keepAliveEnabled()) return
        // This flag suppresses duplicate start intents. It is reset on failure so a later call can
        // retry.
        if (keepAliveServiceRequested) {
            Log.d("QRingPlugin", "[QR-keepalive] start ignored: already requested")
            return
        }
        keepAliveServiceRequested = true
        try {
            ContextCompat.startForegroundService(appContext, QringKeepAliveService.startIntent(appContext))
            Log.d("QRingPlugin", "[QR-keepalive] start requested")
        } catch (e: Exception) {
            keepAliveServiceRequested = false
            Log.w("QRingPlugin", "[QR-keepalive] start failed: $e")
        }
    }

    private fun stopKeepAliveService(force: Boolean = false) {
        if (!keepAliveServiceRequested && !force) return
        // The flag is cleared before the application check, so with no application the service is
        // treated as stopped without sending an intent.
        keepAliveServiceRequested = false
        val appContext = application ?: return
        try {
            appContext.startService(QringKeepAliveService.stopIntent(appContext))
            Log.d("QRingPlugin", "[QR-keepalive] stop requested")
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-keepalive] stop failed: $e")
        }
    }

    private fun bufferHealthPoint(type: String, values: Map<String, Any>, ts: Long) {
        healthBufferAdd(getHealthBuffer(), HealthBufferEntry(type, values, ts), System.currentTimeMillis())
    }
}
