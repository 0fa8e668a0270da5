package com.example.blesdk.blering

import java.util.UUID

/**
 * The project's choices for what the held code leaves open, in one place:
 *  - GATT: one service with a write characteristic (app → ring frames), a notify characteristic
 *    (ring → app frames) and an OTA characteristic (write + notify, PXIOtaService only); the
 *    standard CCCD enables notifications.
 *  - Frame: [MAGIC, protocolFlag, payloadLen u16 BE, crc u16 BE, key u16 BE, keyFlag, data…],
 *    payloadLen = 3 + data size (see BleProtocolFrame). Commands carry protocolFlag CMD_FLAG,
 *    automatic ACKs ACK_FLAG (0x11, what BleProtocolFrame.isAckCmd tests).
 *  - CRC: CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) over key, keyFlag and data. Receivers do
 *    not check it.
 *  - "Next packet" of a multi-packet read: the same key with READ_CONTINUE and no data; the
 *    delete step: the same key with DELETE and no data.
 *  - TIME (0x201) sent with no payload carries the phone's local time: [yy-2000, MM, dd, HH, mm, ss].
 */
object RingProtocol {
    val SERVICE_UUID: UUID = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb")
    val WRITE_UUID: UUID = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb")
    val NOTIFY_UUID: UUID = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb")
    val OTA_UUID: UUID = UUID.fromString("0000fee3-0000-1000-8000-00805f9b34fb")
    val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    const val MAGIC = 0xAB
    const val CMD_FLAG = 0x00
    const val ACK_FLAG = 0x11

    fun crc16(data: ByteArray, from: Int = 0, to: Int = data.size): Int {
        var crc = 0xFFFF
        for (i in from until to) {
            crc = crc xor ((data[i].toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
            crc = crc and 0xFFFF
        }
        return crc
    }

    fun frame(protocolFlag: Int, key: BleKey, flag: BleKeyFlag, data: ByteArray): ByteArray {
        val out = ByteArray(9 + data.size)
        val len = 3 + data.size
        out[0] = MAGIC.toByte()
        out[1] = protocolFlag.toByte()
        out[2] = (len shr 8).toByte()
        out[3] = len.toByte()
        out[6] = (key.code shr 8).toByte()
        out[7] = key.code.toByte()
        out[8] = flag.getCode().toByte()
        data.copyInto(out, 9)
        val crc = crc16(out, 6)
        out[4] = (crc shr 8).toByte()
        out[5] = crc.toByte()
        return out
    }
}
