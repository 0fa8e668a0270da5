package com.example.blesdk.blering

import com.example.blesdk.bean.function.DateBean
import java.util.Calendar

/**
 * One command of a RingCommandBatch: how it is exchanged (cmdSendType), its key, flag and data,
 * and its progress. isAck marks the automatic ACK of a frame the ring sent, which gets no reply.
 * Frames follow RingProtocol; every toBleFrame* keeps the last frame in sendingData for resends.
 */
class RingKeyCmdModel(
    val cmdSendType: SendDataType,
    val cmdKey: BleKey,
    val keyFlag: BleKeyFlag,
    val payload: ByteArray,
    val isAck: Boolean = false
) {
    var cmdSendStatus: SendStatus = SendStatus.WAIT
    var writeConfirmed = false
    var responseConfirmed = false
    var retryCount = 0
    var sendingData: ByteArray = ByteArray(0)
        private set

    fun isReallyFinished(): Boolean = writeConfirmed && (isAck || responseConfirmed)

    fun toBleFrame(): ByteArray {
        val data = if (cmdKey == BleKey.BLE_KEY_TIME && payload.isEmpty() && !isAck) timePayload() else payload
        return build(keyFlag, data)
    }

    fun toBleFrameWithGet(): ByteArray = build(BleKeyFlag.READ_CONTINUE, ByteArray(0))

    fun toBleFrameWithDelete(): ByteArray = build(BleKeyFlag.DELETE, ByteArray(0))

    private fun build(flag: BleKeyFlag, data: ByteArray): ByteArray {
        sendingData = RingProtocol.frame(if (isAck) RingProtocol.ACK_FLAG else RingProtocol.CMD_FLAG, cmdKey, flag, data)
        return sendingData
    }

    private fun timePayload(): ByteArray {
        val c = Calendar.getInstance()
        return CmdHelper.getDateCmdJL(DateBean().apply {
            year = c.get(Calendar.YEAR) - 2000
            month = c.get(Calendar.MONTH) + 1
            day = c.get(Calendar.DAY_OF_MONTH)
            hour = c.get(Calendar.HOUR_OF_DAY)
            min = c.get(Calendar.MINUTE)
            second = c.get(Calendar.SECOND)
        })
    }
}
