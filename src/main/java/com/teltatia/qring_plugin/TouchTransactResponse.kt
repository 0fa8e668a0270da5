/*
 * Completes a touch-control transaction on the ring's first reply: it claims the shared flag,
 * cancels the pending timeout, logs the app type and runs onDone with the response on the main
 * handler.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.TouchControlResp
import java.util.concurrent.atomic.AtomicBoolean

class TouchTransactResponse(
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val label: String,
    private val onDone: (touch: TouchControlResp) -> Unit,
) : ICommandResponse<TouchControlResp> {
    override fun onDataResponse(resp: TouchControlResp) {
        // Later replies stop here.
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        Log.d("QRingPlugin", "[QR-remote] $label answer appType=${resp.appType}")
        plugin.mainHandler.post { onDone(resp) }
    }
}
