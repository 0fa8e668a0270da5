/*
 * Completes a battery-saving read: the first reply takes the answered flag, cancels the timeout
 * and sends isOpen to the Flutter result on the main handler.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.BatterySavingRsp
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class BatterySavingResponse(
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val result: MethodChannel.Result,
) : ICommandResponse<BatterySavingRsp> {
    override fun onDataResponse(resp: BatterySavingRsp) {
        // If the flag is already set, this reply stops here, so the result gets only one answer.
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        Log.d("QRingPlugin", "device->app BatterySavingRsp open=${resp.isOpen}")
        plugin.mainHandler.post { result.success(resp.isOpen) }
    }
}
