/*
 * Parses a raw packet into a frame: two single bytes, then big-endian two-byte length, CRC and key
 * fields, then a key-flag byte.
 */
package com.example.blesdk.blering

data class BleProtocolFrame(
    val magic: Int, //1
    val protocolFlag: Int, // 1
    val payloadLen: Int, // 2
    val crc: Int, // 2
    val bleKey: BleKey, // 2
    val keyFlag: BleKeyFlag, // 1
    val payload: ByteArray  // n
) {

    /**
     * True when the protocol-flag byte equals 0x11, the READ_CONTINUE code.
     */
    fun isAckCmd(): Boolean {
        return protocolFlag == BleKeyFlag.READ_CONTINUE.getCode()
    }

    /**
     * Compares the stored byte count with the length declared in bytes 2 and 3.
     */
    fun isReceiveComplete() : Boolean {
        return payload.size == payloadLen
    }

    companion object {
        fun unpack(data: ByteArray): BleProtocolFrame? {
            // the header reads up to the key flag at index 8
            if (data.size < 9) return null
            val magic = data[0].toUByte().toInt()
            val protocolFlag = data[1].toUByte().toInt()
            // Big-endian: bytes 0x01, 0x02 give 258.
            val payloadLen = ((data[2].toUByte().toInt() shl 8) or (data[3].toUByte().toInt()))
            val crc = ((data[4].toUByte().toInt() shl 8) or (data[5].toUByte().toInt()))
            val keyCode = (((data[6].toUByte().toInt() shl 8) or (data[7].toUByte().toInt())))
            // Unknown key codes become BLE_KEY_NONE instead of failing the parse.
            val bleKey = BleKey.values().firstOrNull { it.code == keyCode } ?: BleKey.BLE_KEY_NONE
            val bleKeyFlag = data[8].toUByte().toInt()
            val bleKeyFlagEnum =
                BleKeyFlag.values().firstOrNull { it.getCode() == bleKeyFlag } ?: BleKeyFlag.UPDATE
            // Copies from index 6, so the payload also holds the key and key-flag bytes.
            val payload = data.copyOfRange(6, data.size)
            return BleProtocolFrame(
                magic,
                protocolFlag,
                payloadLen,
                crc,
                bleKey,
                bleKeyFlagEnum,
                payload
            )
        }
    }
}
