/*
 * Answers a sedentary-reminder read once: the first reply takes the answered flag and cancels the
 * timeout. It then sends the start and end times, week mask and cycle to the Flutter result on the
 * main handler.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.ReadSitLongRsp
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class SedentaryResponse(
    private val answered: AtomicBoolean,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val result: MethodChannel.Result,
) : ICommandResponse<ReadSitLongRsp> {
    override fun onDataResponse(resp: ReadSitLongRsp) {
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        val t = resp.startEndTimeEntity
        // Without a time entity the result gets null; the week mask keeps only its low seven bits,
        // so 0xFF becomes 127.
        val payload = if (t == null) null else mapOf<String, Any>(
            "startH" to t.startHour, "startM" to t.startMinute,
            "endH" to t.endHour, "endM" to t.endMinute,
            "weekMask" to (resp.getWeekMask().toInt() and 0x7F),
            "cycle" to resp.getCycle(),
        )
        plugin.mainHandler.post { result.success(payload) }
    }
}
