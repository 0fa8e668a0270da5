/*
 * Answers a Flutter call with the ring's tasbih target and whether it is enabled. compareAndSet
 * lets only the first reply cancel the timeout and complete the result, so a MethodChannel.Result
 * is never answered twice.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.MuslimTargetRsp
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class TasbihTargetResponse(
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val result: MethodChannel.Result
) : ICommandResponse<MuslimTargetRsp> {
    override fun onDataResponse(resp: MuslimTargetRsp) {
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        val target = resp.muslimTarget
        // Enabled counts only when the ring reports exactly 1; any other value maps to false.
        val enabled = resp.isMuslimTargetEnable() == 1
        Log.d("QRingPlugin", "[QR-tasbih] MuslimTargetRsp read")
        // The Flutter result is completed on the main thread through the plugin's handler.
        plugin.mainHandler.post {
            result.success(mapOf("target" to target, "enabled" to enabled))
        }
    }
}
