/*
 * Passes the raw bytes of a matching palm-screen reply to onDone once, on the main handler, after
 * cancelling the timeout; each reply is logged as hex first.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.PalmScreenRsp
import java.util.concurrent.atomic.AtomicBoolean

internal class PalmTransactResponse(
    private val label: String,
    private val expectSub: Int,
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val onDone: (ByteArray?) -> Unit,
) : ICommandResponse<PalmScreenRsp> {
    override fun onDataResponse(resp: PalmScreenRsp) {
        val raw = (resp as? QRingPlugin.PalmCapture)?.raw
        Log.d("QRingPlugin", "device->app $label raw=${raw?.let { plugin.hex(it) }}")
        // A negative expectSub, or null raw bytes, skips the first-byte match; with expectSub 2, a
        // reply starting with 3 is ignored.
        if (expectSub >= 0 && raw != null && raw[0].toInt() != expectSub) return
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        plugin.mainHandler.post { onDone(raw) }
    }
}
