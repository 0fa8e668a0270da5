/*
 * Finishes a tasbih-target write once the ring acknowledges it: the first acknowledgment claims
 * the shared flag, cancels the timeout, logs the ack and answers the Flutter call with true on the
 * main handler.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.MuslimTargetRsp
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class TasbihTargetWriteResponse(
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val result: MethodChannel.Result,
) : ICommandResponse<MuslimTargetRsp> {
    override fun onDataResponse(resp: MuslimTargetRsp) {
        // Later acks are ignored.
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        Log.d("QRingPlugin", "[QR-tasbih] MuslimTargetReq(write) ack")
        plugin.mainHandler.post { result.success(true) }
    }
}
