/*
 * Answers a Flutter call with one day's tasbih counts: 24 hourly values, their total and the
 * requested day offset. As with the target read, a shared AtomicBoolean lets only the first reply
 * cancel the timeout and complete the result.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.MuslimRsp
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class TasbihTodayResponse(
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val dayOffset: Int,
    private val result: MethodChannel.Result
) : ICommandResponse<MuslimRsp> {
    override fun onDataResponse(resp: MuslimRsp) {
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        // pressureArray holds 24 hourly counts, each 16-bit little-endian.
        val data = resp.pressureArray ?: ByteArray(0)
        val hourly = MutableList(24) { 0 }
        for (i in 0 until 24) {
            val off = i * 2
            // Hours whose two bytes are missing stay 0, so a 40-byte array fills hours 0 to 19 and
            // leaves hours 20 to 23 at zero.
            if (off + 1 < data.size) {
                val lo = data[off].toInt() and 0xFF
                val hi = data[off + 1].toInt() and 0xFF
                // For example, lo = 0x2C and hi = 0x01 give 300.
                hourly[i] = (hi shl 8) or lo
            }
        }
        // The total is the sum of the 24 parsed hours, so missing hours add nothing.
        val total = hourly.sum()
        Log.d("QRingPlugin", "[QR-tasbih] MuslimRsp parsed dayOffset=$dayOffset")
        plugin.mainHandler.post {
            result.success(mapOf("dayOffset" to dayOffset, "total" to total, "hourly" to hourly))
        }
    }
}
