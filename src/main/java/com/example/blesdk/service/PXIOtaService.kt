/*
 * Runs a firmware update for a BLE ring by streaming a binary file to the device and letting each
 * device reply pick the next step. startPXIFileSyncing reads the file, sets the callback and sends
 * an init command carrying the file length. The device answers with its transfer limits, and the
 * file is then sent in objects of max_object_size bytes, each as batches of up to prn_threshold
 * frames of at most mtu_size bytes. After each batch, ble_receive_data compares the device's
 * running 16-bit sum with the local one and then creates the next object, sends another batch, or
 * sends the upgrade and reset commands. Every command write arms a timeout that a valid reply
 * cancels, and all progress lives in this singleton's fields.
 */
package com.example.blesdk.service

import android.os.Handler
import android.os.Looper
import com.example.blesdk.blering.RingConnectBleService
import com.example.blesdk.callback.OnFileTransferCallback
import com.example.blesdk.rwbaselibrary.XLogUtils
import java.io.File
import java.io.IOException

object PXIOtaService {
    /**
     * Delay after each write before the update fails with code 14, unless a valid reply cancels it
     * first.
     */
    private const val OTA_TIMEOUT_MS = 15_000L
    /**
     * Assigned in startPXIFileSyncing; the timeout runnable and every failure path call it, so
     * that method must run before any other entry point here.
     */
    private lateinit var fileCallBack: OnFileTransferCallback
    private var binFileData = byteArrayOf()
    private var FWLength = 0
    /**
     * Absolute offset of the next file byte to send.
     */
    private var index = 0
    /**
     * Bytes already sent into the current object; reset to 0 each time the device confirms an
     * object create.
     */
    private var partial_index = 0
    private var length = 0
    /**
     * Running 16-bit byte sum of every byte sent so far, checked against the sum the device
     * reports after each batch.
     */
    private var crc_current = 0
    private var spec_check_result: Int=0
    private var crc_last_object = 0
    /**
     * Largest number of frames sent in one batch before waiting for the device's write reply.
     */
    private var prn_threshold = 0
    private var mtu_size = 0
    private var max_object_size = 0
    private var offset = 0
    private var crc = 0
    private var pxiUpdating: Boolean = false
    /**
     * Frames of the batch in flight; sendFrameSn is the index of the frame last written.
     */
    private var mFrameList: List<ByteArray> = mutableListOf()
    /**
     * Whole-file 16-bit sum from getSourceFileCRC; its low two bytes go into the upgrade command.
     */
    private var CRC = 0u
    private var sendFrameSn = 0
    
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread.
     */
    private val otaTimeoutHandler = Handler(Looper.getMainLooper())
    private var otaTimeoutRunnable: Runnable? = null
    

    /**
     * 计算字节数组所有字节的16位校验和。<p>
     * 可以用来生成 PXI 的升级 crc
     * @param binArray 字节数组
     * @return 校验结果
     */
    fun getSourceFileCRC(binArray: ByteArray): UInt {
        // Each byte is added as unsigned and the sum is masked to 16 bits after every addition,
        // e.g. bytes FF, 02 give 0x101. An empty array gives 0.
        var sum = 0u
        for (i in binArray.indices) {
            sum += binArray[i].toUByte().toUInt()
            sum = sum and 0xFFFFu
        }
        return sum
    }

    fun startPXIFileSyncing(filePath: String, callBack: OnFileTransferCallback) {
        fileCallBack=callBack
        try {
            val file = File(filePath)
            if (file.exists() && file.isFile) {
                // 文件存在且是一个文件，读取内容
                val bin_file_data = file.readBytes()
                this.binFileData = bin_file_data

                FWLength = bin_file_data.size
                CRC = getSourceFileCRC(bin_file_data)

                // Clears the progress of any earlier run before the init command is sent.
                index = 0
                partial_index = 0
                length = 0
                crc_current = 0
                mFrameList = mutableListOf()
                pxiUpdating = true
                if (RingConnectBleService.isBleConnected()) {
                    OTA_Init_New()
                } else {
                    pxiUpdating = false
                    // Code 12 means the link is down; code 11 below means the file is missing or
                    // unreadable.
                    fileCallBack.onFail(12)
                }

            } else {
                // 文件不存在或者路径不是一个文件
                pxiUpdating = false
                fileCallBack.onFail(11)
                println("The file does not exist or is not a valid file.")
            }
        } catch (e: IOException) {
            // 处理读取文件时可能出现的异常
            pxiUpdating = false
            fileCallBack.onFail(11)
            println("An error occurred while reading the file: ${e.message}")
        }
    }


    /**
     * Each code is the first byte of a command, and device replies carry the command they answer
     * in byte 0.
     */
    enum class PXI_CMD_FW(val code: Int) {
        CMD_FW_INIT(0x10), // 升级初始化命令
        CMD_FW_SET_ADDRESS(0x11),
        CMD_FW_ERASE(0x16), // 擦除
        CMD_FW_WRITE(0x17),
        CMD_FW_UPGRADE(0x18), // 完成升级操作
        CMD_FW_SECTOR_ERASE(0x19),
        CMD_FW_WRITE_SET(0x20),
        CMD_FW_CONNECTION_UPDATE(0x21), // 连接参数更新
        CMD_FW_MCU_RESET(0x22), // MCU软件复位命令
        CMD_FW_GET_ATT_MTU(0x24), // GET ATT MTU命令
        CMD_FW_OBJECT_CREATE(0x25),
        CMD_FW_EXECUTE(0x26),
        CMD_FW_OTA_INIT_NEW(0x27),
        EVT_COMMAND_COMPLETE(0x0E);

        companion object {
            fun fromCode(code: Int): PXI_CMD_FW? {
                for (cmd in values()) {
                    if (cmd.code == code) return cmd
                }
                return null // 如果未找到与给定代码匹配的枚举常量，返回null
            }
        }
    }

    /**
     * Sends the opcode and then the file length as four little-endian bytes, e.g. 70000 (0x11170)
     * becomes 70 11 01 00.
     */
    private fun OTA_Init_New() {
        // OTA init new
        val A7_rawByteArray =
            byteArrayOf(
                PXI_CMD_FW.CMD_FW_OTA_INIT_NEW.code.toByte(),
                (FWLength and 0xFF).toByte(),
                ((FWLength shr 8) and 0xFF).toByte(),
                ((FWLength shr 16) and 0xFF).toByte(),
                ((FWLength shr 24) and 0xFF).toByte(),
            )

        println("Init OTA NEW")
        writeCharacter(A7_rawByteArray)
    }


    // 创建生成对象的指令
    private fun OTACreate(objectOffset: Int) {
        // OTA object create
        println("index: $objectOffset max_object_size: $max_object_size")
        // Nine bytes: the opcode, the object's starting file offset, then max_object_size, both as
        // four little-endian bytes.
        val A7_rawByteArray =
            byteArrayOf(
                PXI_CMD_FW.CMD_FW_OBJECT_CREATE.code.toByte(),
                ((objectOffset shr 0) and 0xFF).toByte(),
                ((objectOffset shr 8) and 0xFF).toByte(),
                ((objectOffset shr 16) and 0xFF).toByte(),
                ((objectOffset shr 24) and 0xFF).toByte(),
                ((max_object_size shr 0) and 0xFF).toByte(),
                ((max_object_size shr 8) and 0xFF).toByte(),
                ((max_object_size shr 16) and 0xFF).toByte(),
                ((max_object_size shr 24) and 0xFF).toByte(),
            )
        writeCharacter(A7_rawByteArray)
    }


    // 结束传输
    private fun OTAFWupgrade(fw_length: Int) {
        // OTA FW upgrade
        val A7_rawByteArray =
            byteArrayOf(
                PXI_CMD_FW.CMD_FW_UPGRADE.code.toByte(),
                ((FWLength shr 0) and 0xFF).toByte(),
                ((FWLength and 0xFF00) shr 8).toByte(),
                ((FWLength and 0xFF0000) shr 16).toByte(),
                ((FWLength and 0xF000000) shr 24).toByte(),
                (CRC and 0xFFu).toByte(),
                ((CRC and 0xFF00u) shr 8).toByte(),
            )
        // Sends the file length and the low 16 bits of CRC; a reply with command 0x18 then
        // triggers the MCU reset and onFinish.
        writeCharacter(A7_rawByteArray)
    }

    // 发送MCU复位命令
    private fun OTA_FW_MCU_RESET() {
        // FW Reset
        val A7_rawByteArray =
            byteArrayOf(
                PXI_CMD_FW.CMD_FW_MCU_RESET.code.toByte(),
                0x00.toByte(),
            )
        println("FW Reset")
        writeCharacter(A7_rawByteArray)
    }

    // 处理待传输的数据
    private fun makeWriteData(): List<ByteArray> {
        // Each frame is mtu_size bytes unless less is left in the file or in the current object.
        // With mtu 244, object 4096 and threshold 10, the second batch sends six full frames up to
        // 3904, then one of 192 bytes, and its last three turns add nothing.
        val write_data = mutableListOf<ByteArray>()

        for (count in 0 until prn_threshold) {
            length = mtu_size
            if (FWLength - index < mtu_size) {
                length = FWLength - index  // 剩余数据不足一个 mtu_size
            } else if (max_object_size - partial_index < mtu_size) {
                length = max_object_size - partial_index
            }
            // A length of 0 means the object or file is full, so later turns of the loop add no
            // frames.
            if (length > 0) {
                val subArray = binFileData.copyOfRange(index, index + length)
                for (m in 0 until length) {
                    // Uses the same unsigned 16-bit sum as getSourceFileCRC, over the bytes
                    // actually sent.
                    crc_current += subArray[m].toInt() and 0xFF
                    crc_current = crc_current and 0xFFFF
                }
                write_data.add(subArray)
                index += length
                partial_index += length
            }
        }
        return write_data
    }

    private fun writeCharacter(data: ByteArray) {
        RingConnectBleService.sendPXICmd(data)
        // Re-arms the timeout after every write, so the limit applies to each step rather than to
        // the whole update.
        startOtaTimeout()
    }

    private fun writeCharacterWithFrameList(frameList: List<ByteArray>) {
        mFrameList = frameList
        sendFrameSn = 0
        if (frameList.isEmpty()) {
            // An empty batch sends nothing but still arms the timeout, so a stalled transfer fails
            // with code 14.
            startOtaTimeout()
            return
        }
        writeCharacter(this.mFrameList[sendFrameSn])
    }

    fun pxiOnCharacteristicWriteFinish() {
        // Must be called once per completed write. The first frame went out at index 0, so the
        // pre-increment sends frame 1 onward, and after the last frame the code waits for the
        // device's write reply.
        if (++sendFrameSn < mFrameList.size) {
            writeCharacter(this.mFrameList[sendFrameSn])
        }
    }


    /**
     * 如果PXI正在更新时蓝牙连接断开，需要通知上一级
     */
    fun pxiRingBleDisConnect() {
        if (pxiUpdating) {
            // Reports a disconnect during an update with the same code 12 used when starting
            // without a link.
            fileCallBack.onFail(12)
        }
    }

    fun ble_receive_data(receiveData: ByteArray) {
        if (!hasMinimumLength(receiveData)) {
            XLogUtils.saveDeviceLog("PXIOtaService", "ble_receive_data short packet [${receiveData.size}]")
            // A short packet is dropped before the timeout is cancelled, so the pending timeout
            // stays armed.
            return
        }
        cancelOtaTimeout()
        val cmd_id = receiveData[0]
        if (cmd_id.toInt() == PXI_CMD_FW.EVT_COMMAND_COMPLETE.code) {
            val op_code = receiveData[2]

            // The init reply carries the device limits in bytes 5 to 16; the first object is then
            // created at offset 0.
            if (op_code.toInt() == PXI_CMD_FW.CMD_FW_OTA_INIT_NEW.code) {
                println("#OP code Error ==> $op_code")
                println("run new ota flow")
                initOTAparameter(receiveData)
                // A zero limit would leave makeWriteData with nothing to send, so the update stops
                // with code 13.
                if (mtu_size <= 0 || prn_threshold <= 0 || max_object_size <= 0) {
                    pxiUpdating = false
                    fileCallBack.onFail(13)
                    return
                }
                index = 0
                OTACreate(0)
            }
        } else if (cmd_id.toInt() == PXI_CMD_FW.CMD_FW_OBJECT_CREATE.code) {
            println("#cmd fw object create 开始块文件")
            partial_index = 0
            writeCharacterWithFrameList(makeWriteData())
        } else if (cmd_id.toInt() == PXI_CMD_FW.CMD_FW_WRITE.code) {
            // 检测block crc
            crc = toShortLittleEndian(receiveData.copyOfRange(1, 3))
            if (crc == crc_current) {
                // The end of the file is checked before a full object, so a last object that ends
                // exactly at max_object_size goes straight to the upgrade command.
                if (index >= FWLength) {
                    // 文件传输结束
                    println("升级文件传输完成")
                    pxiUpdating = false
                    OTAFWupgrade(FWLength)
                } else if (partial_index >= max_object_size) {
                    println("4096块文件传输完成")
                    OTACreate(index)  // 当前对象已写满，需要创建下一个对象
                } else {
                    // 当前对象内
                    writeCharacterWithFrameList(makeWriteData())
                }
                // Reported after the next step is sent, e.g. index 2048 of 8192 gives 0.25.
                val factor: Double = index * 1.0 / FWLength
                fileCallBack.onProgress(factor.toFloat())
            } else {
                // CRC错误
                pxiUpdating = false
                fileCallBack.onFail(13)
                println("CRC错误 CRC错误")
            }
        } else if (cmd_id.toInt() == PXI_CMD_FW.CMD_FW_UPGRADE.code) {
            pxiUpdating = false
            println("#cmd fw upgrade OTA结束")
            OTA_FW_MCU_RESET()
            // Cancels the timeout armed by the reset write, so no failure with code 14 follows
            // onFinish.
            cancelOtaTimeout()
            fileCallBack.onFinish()
        } else if (cmd_id.toInt() == PXI_CMD_FW.CMD_FW_MCU_RESET.code) {
            println("#cmd CMD_FW_MCU_RESET")
        } else if (cmd_id.toInt() == PXI_CMD_FW.CMD_FW_EXECUTE.code) {
            println("#cmd fw execute")
        }
    }

    /**
     * The init reply needs 17 bytes because initOTAparameter reads up to byte 16, and a write
     * reply needs the two sum bytes at 1 and 2. Any other non-empty packet passes.
     */
    private fun hasMinimumLength(receiveData: ByteArray): Boolean {
        if (receiveData.isEmpty()) return false
        return when (receiveData[0].toInt()) {
            PXI_CMD_FW.EVT_COMMAND_COMPLETE.code -> receiveData.size >= 3 &&
                    (receiveData[2].toInt() != PXI_CMD_FW.CMD_FW_OTA_INIT_NEW.code || receiveData.size >= 17)
            PXI_CMD_FW.CMD_FW_WRITE.code -> receiveData.size >= 3
            else -> true
        }
    }

    private fun initOTAparameter(receiveData: ByteArray) {
        println("executer run new ota flow")
        // Every field is little-endian, so bytes F4 00 read as 244, and 00 10 00 00 as 4096.
        offset = toShortLittleEndian(receiveData.copyOfRange(5, 7))
        crc = toShortLittleEndian(receiveData.copyOfRange(7, 9))
        max_object_size = toIntLittleEndian(receiveData.copyOfRange(9, 13))
        mtu_size = toShortLittleEndian(receiveData.copyOfRange(13, 15))
        crc_current = crc_last_object
        prn_threshold = toShortLittleEndian(receiveData.copyOfRange(15, 17))
        XLogUtils.saveDeviceLog(
            "PXIOtaService",
            "initOTAparameter mtu_size [$mtu_size] max_object_size [$max_object_size] prn_threshold $prn_threshold"
        )
    }


    // 将字节数组转换为小端模式的整数
    private fun toIntLittleEndian(bytes: ByteArray): Int {
        // 使用位运算从低字节到高字节相加得到整数值
        return (bytes[0].toInt() and 0xFF) or
                ((bytes[1].toInt() shl 8) and 0xFF00) or
                ((bytes[2].toInt() shl 16) and 0xFF0000) or
                ((bytes[3].toInt() shl 24) and 0xFF000000.toInt())
    }

    // 将字节数组转换为小端模式的短整数
    private fun toShortLittleEndian(bytes: ByteArray): Int {
        // 使用位运算从低字节到高字节相加得到短整数值
        return (bytes[0].toInt() and 0xFF) or
                ((bytes[1].toInt() shl 8) and 0xFF00)
    }

    private fun startOtaTimeout() {
        // Removes any earlier runnable first, so at most one timeout is pending.
        cancelOtaTimeout()
        val r = Runnable {
            XLogUtils.saveDeviceLog("PXIOtaService", "OTA timeout 10s")
            pxiUpdating = false
            fileCallBack.onFail(14)
        }
        otaTimeoutRunnable = r
        otaTimeoutHandler.postDelayed(r, OTA_TIMEOUT_MS)
    }

    private fun cancelOtaTimeout() {
        otaTimeoutRunnable?.let { otaTimeoutHandler.removeCallbacks(it) }
        otaTimeoutRunnable = null
    }
}
