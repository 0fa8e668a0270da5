/*
 * Gates one write action on a connected link and a ready GATT write channel, completing the
 * Flutter result through exactly one of its branches. Each run either fails, schedules the action
 * after settleMs, or posts itself again, so the same instance keeps polling on the main handler
 * until a terminal branch is reached.
 */
package com.teltatia.qring_plugin

import android.os.SystemClock
import android.util.Log
import com.lanriren.ble.base.bluetooth.BleOperateManager
import io.flutter.plugin.common.MethodChannel

/**
 * Polls every [pollMs] until the GATT write channel is ready, then runs [action]
 * on [QRingPlugin.mainHandler] after [settleMs]. Fails with NOT_READY once
 * [deadline] has passed, or NOT_CONNECTED if the ring disconnects meanwhile.
 */
internal class WriteReadyWaiter(
    private val result: MethodChannel.Result,
    private val plugin: QRingPlugin,
    private val settleMs: Long,
    private val deadline: Long,
    private val timeoutMs: Long,
    private val pollMs: Long,
    private val action: () -> Unit
) : Runnable {
    override fun run() {
        if (!BleOperateManager.getInstance().isConnected) {
            result.error("NOT_CONNECTED", "Disconnected before GATT ready", null)
            return
        }
        if (plugin.isWriteChannelReady()) {
            plugin.mainHandler.postDelayed({
                // The connection is checked again because the ring can disconnect during the
                // settle delay.
                if (!BleOperateManager.getInstance().isConnected) {
                    result.error("NOT_CONNECTED", "Disconnected before write", null)
                    return@postDelayed
                }
                try {
                    action()
                    // Success is reported only if action returns without throwing; any exception
                    // becomes WRITE_ERROR carrying the exception's class name.
                    result.success(null)
                } catch (e: Exception) {
                    result.error("WRITE_ERROR", e.javaClass.simpleName, null)
                }
            }, settleMs)
            return
        }
        // deadline must be in the elapsedRealtime clock; with pollMs = 100 and deadline 2000 ms
        // after the first run, about 20 polls occur before NOT_READY.
        if (SystemClock.elapsedRealtime() >= deadline) {
            Log.w("QRingPlugin", "[QR] GATT write channel not ready within ${timeoutMs}ms")
            result.error("NOT_READY", "GATT write characteristic not ready", null)
            return
        }
        plugin.mainHandler.postDelayed(this, pollMs)
    }
}
