/*
 * Completes a battery-saving request when the ring replies: the first reply claims the shared
 * flag, cancels the timeout and answers the Flutter call with null on the main handler.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.BatterySavingRsp
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class BatterySavingWriteResponse(
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val result: MethodChannel.Result,
) : ICommandResponse<BatterySavingRsp> {
    override fun onDataResponse(resp: BatterySavingRsp) {
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        plugin.mainHandler.post { result.success(null) }
    }
}
