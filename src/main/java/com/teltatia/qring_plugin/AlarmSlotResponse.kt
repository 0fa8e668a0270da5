/*
 * Handles the reply for one alarm slot in a sequential read. It takes the shared answered flag
 * once and cancels its timeout. Then, on the main handler, it appends the slot and reads index + 1
 * through readAlarmSlotsNext.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.req.BaseReqCmd
import com.lanriren.ble.base.communication.rsp.ReadAlarmRsp
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class AlarmSlotResponse(
    private val plugin: QRingPlugin,
    private val index: Int,
    private val answered: AtomicBoolean,
    private val timeout: Runnable,
    private val slots: ArrayList<Map<String, Any>>,
    private val count: Int,
    private val result: MethodChannel.Result,
    private val cmd: Int,
    private val newReq: (Int) -> BaseReqCmd,
    private val label: String,
) : ICommandResponse<ReadAlarmRsp> {
    override fun onDataResponse(resp: ReadAlarmRsp) {
        val slot = plugin.slotFrom(resp) ?: return
        // A reply for another slot, such as slot 2 while waiting on slot 3, is dropped without
        // taking the flag.
        if (slot["index"] != index) return
        if (!answered.compareAndSet(false, true)) return
        plugin.mainHandler.removeCallbacks(timeout)
        plugin.mainHandler.post {
            slots.add(slot)
            readAlarmSlotsNext(count, result, slots, plugin, cmd, newReq, label, index + 1)
        }
    }
}
