package com.example.blesdk

import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.MuslimFlashCountBean
import com.example.blesdk.bean.sync.HeartRateItemBean
import com.example.blesdk.blering.BleKey
import com.example.blesdk.blering.BleKeyFlag
import com.example.blesdk.blering.BleProtocolFrame
import com.example.blesdk.blering.RingKeyCmdModel
import com.example.blesdk.blering.SendDataType
import com.example.blesdk.callback.data.MuslimFlashCountCallback
import com.example.blesdk.callback.data.TimedBodyTemperatureCallback
import com.example.blesdk.utils.ByteConvertUtil
import com.example.blesdk.utils.ParserUtils
import com.teltatia.devices.rwfit.RwFitRing
import com.teltatia.rw_fit_plugin.connectRing
import com.teltatia.rw_fit_plugin.launchWithRing
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProtocolRulesTest {
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun commandFramesAreWhatTheRingAndTheParserRead() {
        val cmd = RingKeyCmdModel(SendDataType.GET_GET_DEL, BleKey.BLE_KEY_HEART_RATE, BleKeyFlag.READ, bytes(7, 8))
        val frame = cmd.toBleFrame()
        assertArrayEquals(frame, cmd.sendingData)
        val ring = RwFitRing.decode(frame)!!
        assertEquals(listOf(false, 0x503, 0x10), listOf(ring.ack, ring.key, ring.flag))
        assertArrayEquals(bytes(7, 8), ring.data)
        val parsed = BleProtocolFrame.unpack(frame)!!
        assertTrue(parsed.isReceiveComplete())
        assertEquals(BleKey.BLE_KEY_HEART_RATE to BleKeyFlag.READ, parsed.bleKey to parsed.keyFlag)
        assertFalse(parsed.isAckCmd())

        assertEquals(0x11, RwFitRing.decode(cmd.toBleFrameWithGet())!!.flag)
        val delete = RwFitRing.decode(cmd.toBleFrameWithDelete())!!
        assertEquals(0x30 to 0, delete.flag to delete.data.size)
        assertArrayEquals(cmd.toBleFrameWithDelete(), cmd.sendingData)

        val ack = RingKeyCmdModel(SendDataType.SET_ACK, BleKey.BLE_KEY_CAMERA, BleKeyFlag.UPDATE, ByteArray(0), true)
        assertTrue(BleProtocolFrame.unpack(ack.toBleFrame())!!.isAckCmd())
        ack.writeConfirmed = true
        assertTrue(ack.isReallyFinished())
        cmd.writeConfirmed = true
        assertFalse(cmd.isReallyFinished())

        // A frame the ring sends is parsed back whole; a split one is not complete yet.
        val reply = RwFitRing.encode(0x204, 0x10, bytes(1, 4, 12))
        assertTrue(BleProtocolFrame.unpack(reply)!!.isReceiveComplete())
        assertFalse(BleProtocolFrame.unpack(reply.copyOf(10))!!.isReceiveComplete())
    }

    @Test
    fun byteOrdersAgreeBetweenWritersAndReaders() {
        assertEquals(0x0102, ByteConvertUtil.bytes2Int(bytes(9, 1, 2, 9), 1, 2))
        assertEquals(65000, ByteConvertUtil.bytes2Int(ByteConvertUtil.IntToBin(65000, 4), 0, 3))
        assertArrayEquals(bytes(0, 0, 0xFD, 0xE8), ByteConvertUtil.IntToBin(65000, 4))
        assertEquals(0xFFFFFFFFL, ByteConvertUtil.bytes2long(bytes(0xFF, 0xFF, 0xFF, 0xFF)))
        assertEquals(0x04030201L, ByteConvertUtil.bytes2longLittleEndian(bytes(1, 2, 3, 4)))
        // getUserInfoCmd sends floatToBytes reversed: big-endian IEEE-754 on the wire.
        assertArrayEquals(bytes(0x43, 0x2F, 0, 0), ByteConvertUtil.floatToBytes(175f).reversedArray())
        val mask = ByteConvertUtil.intArray2Byte(intArrayOf(1, 0, 1))
        assertTrue(ByteConvertUtil.getBool(mask, 0) && !ByteConvertUtil.getBool(mask, 1) && ByteConvertUtil.getBool(mask, 2))
        assertEquals(0x81.toByte(), ByteConvertUtil.bitToByte("10000001"))
        assertEquals(1, ByteConvertUtil.byteToBitOfArray(0x80.toByte())[7].toInt())
        assertEquals("d6 06 02 00 ", ByteConvertUtil.bytesToHexString(bytes(0xd6, 6, 2, 0)))
        assertEquals("héllo", ByteConvertUtil.getLegalStr("héllo wörld", 6))
        assertEquals("h", ByteConvertUtil.getLegalStr("hé", 2))
        assertEquals("tag", ByteConvertUtil.bytes2StringUTF8(bytes('t'.code, 'a'.code, 'g'.code, 0, 0)))
    }

    @Test
    fun recordsGroupByDayInFirstSeenOrder() {
        val items = listOf("2026-12-16", "2026-12-15", "2026-12-16").mapIndexed { i, d ->
            HeartRateItemBean().apply { date = d; hr = 60 + i }
        }
        val groups = ParserUtils.groupByMode("date", items)
        assertEquals(listOf("2026-12-16", "2026-12-15"), groups.keys.toList())
        assertEquals(listOf(60, 62), groups["2026-12-16"]!!.map { it.hr })
    }

    @Test
    fun timedTemperatureAndFlashCountsAreReadFromTheKeysTheyAreWrittenTo() {
        val dart = launchWithRing()
        dart.connectRing()
        val read = mutableListOf<Any?>()
        DHBleSdk.subscribeData(object : TimedBodyTemperatureCallback {
            override fun onResult(data: DrinkReminderBean?) {
                read.add(listOf(data!!.isOpen, data.startHour, data.endHour, data.remindDuration, data.repeatModel.toList()))
            }
            override fun onFail(errorCode: Int) { read.add("fail $errorCode") }
            override fun onSuccess() {}
        })
        DHBleSdk.subscribeData(object : MuslimFlashCountCallback {
            override fun onResult(data: MuslimFlashCountBean?) { read.add(data!!.goalFlashCount to data.alarmFlashCount) }
            override fun onFail(errorCode: Int) { read.add("fail $errorCode") }
            override fun onSuccess() {}
        })
        DHBleSdk.setTimedBodyTemperatureJL(DrinkReminderBean().apply {
            isOpen = true; startHour = 8; endHour = 20; remindDuration = 30; repeatModel = intArrayOf(1, 1, 1, 1, 1, 0, 0)
        })
        DHBleSdk.getTimedBodyTemperatureJL()
        DHBleSdk.setMuslimGoalFlashCount(3, 5)
        DHBleSdk.getMuslimGoalFlashCount()
        dart.until(2_000) { read.size == 2 }
        assertEquals(listOf(listOf(true, 8, 20, 30, listOf(1, 1, 1, 1, 1, 0, 0)), 3 to 5), read)
    }
}
