/*
 * Handles the ring's reply to the goal read, the step before new goals are written: the first
 * reply claims the flag and cancels the timeout, then on the main handler either passes the goals
 * and the read value to writeTargetsSend or fails the Flutter call.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.TargetSettingRsp
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

// Goal write path: the read sport value must be in 0..65535 before the goals are written.
class TargetsResponse(
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val result: MethodChannel.Result,
    private val steps: Int,
    private val kcal: Int,
    private val distance: Int,
    private val sleep: Int,
) : ICommandResponse<TargetSettingRsp> {
    override fun onDataResponse(resp: TargetSettingRsp) {
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        val read = resp.getmSport()
        plugin.mainHandler.post {
            // Values outside 0..65535, negative ones included, end the call with send_failed and
            // no write.
            if (read in 0..65535) {
                QRingPlugin.writeTargetsSend(steps, kcal, distance, sleep, result, read)
            } else {
                Log.w("QRingPlugin", "[QR-alarm] TargetSettingReq(read) out of range, goals not written")
                result.error("send_failed", "target read out of range", null)
            }
        }
    }
}
