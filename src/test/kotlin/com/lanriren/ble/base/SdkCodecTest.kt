/*
 * Checks request encoders and reply decoders byte for byte, with no link involved. A request is
 * built by its constructor or getWriteInstance and read back through data, the 16-byte frame;
 * sub() keeps only its 14 payload bytes. A reply object is fed 14 payload bytes through
 * acceptData, built by payload(), which pads with zeros, and its decoded fields are then read.
 */
package com.lanriren.ble.base

import com.lanriren.ble.base.communication.entity.AlarmEntity
import com.lanriren.ble.base.communication.req.BaseReqCmd
import com.lanriren.ble.base.communication.req.HeartRateSettingReq
import com.lanriren.ble.base.communication.req.HrvSettingReq
import com.lanriren.ble.base.communication.req.PalmScreenReq
import com.lanriren.ble.base.communication.req.PhoneIdReq
import com.lanriren.ble.base.communication.req.SetAlarmReq
import com.lanriren.ble.base.communication.req.SugarLipidsSettingReq
import com.lanriren.ble.base.communication.req.TargetSettingReq
import com.lanriren.ble.base.communication.rsp.ReadHeartRateRsp
import com.lanriren.ble.base.communication.rsp.StartHeartRateRsp
import com.lanriren.ble.base.communication.rsp.StopHeartRateRsp
import com.lanriren.ble.base.communication.rsp.TodaySportDataRsp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Request frames and reply parsing, byte for byte. */
@RunWith(RobolectricTestRunner::class)
class SdkCodecTest {

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    /** The 14-byte payload a reply parser is given. */
    private fun payload(vararg v: Int) = bytes(*v).copyOf(14)

    /**
     * Drops byte 0, the command, and byte 15, the checksum.
     */
    private fun sub(req: BaseReqCmd): ByteArray = req.data.copyOfRange(1, 15)

    @Test
    fun requestFrameIsCommandPaddedPayloadAndChecksum() {
        val frame = HeartRateSettingReq.getWriteInstance(true, 30).data
        // Here the checksum 0x37 = 55 equals 0x16 + 2 + 1 + 30.
        assertArrayEquals(bytes(0x16, 2, 1, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x37), frame)
    }

    @Test
    fun settingRequestsEncodeTheirPayloads() {
        // The minute values 510 and 1330 come out as the hour-and-minute pairs 8, 30 and 22, 10.
        assertArrayEquals(bytes(4, 1, 2, 3, 2, 2, 8, 30, 22, 10, 0, 0, 0, 0),
            sub(PalmScreenReq(true, false, 3, 2, true, 510, 1330)))
        // types other than 3 carry the interval as low byte then high byte
        assertArrayEquals(bytes(1, 2, 1, 0x2C, 1), sub(SugarLipidsSettingReq.getWriteInstance(1, true, 300)).copyOf(5))
        val id = sub(PhoneIdReq("ABCDEFGHIJKLMNOP"))
        // Only the first 12 of the 16 characters fit after the two leading bytes in a 14-byte
        // payload.
        assertArrayEquals(bytes(2, 0) + "ABCDEFGHIJKL".toByteArray(), id)
        assertArrayEquals(bytes(2, 1, 30), sub(HrvSettingReq(true, 30)).copyOf(3))
    }

    @Test
    fun alarmAndTargetRequestsEncodeTheirPayloads() {
        // The hour 7 and minute 45 go in as 0x07 and 0x45, so each decimal digit takes 4 bits, and
        // the day mask 0b101 spreads into the bytes 1, 0, 1.
        assertArrayEquals(bytes(2, 1, 0x07, 0x45, 1, 0, 1, 0, 0, 0, 0),
            sub(SetAlarmReq(AlarmEntity(2, 1, 7, 45, 0b101.toByte()))).copyOf(11))
        // Low byte first: 10000 = 0x2710 and 8000 = 0x1F40 in three bytes, 300 = 0x012C in three,
        // and 45 and 480 = 0x01E0 in two bytes each.
        assertArrayEquals(bytes(2, 0x10, 0x27, 0, 0x2C, 1, 0, 0x40, 0x1F, 0, 0x2D, 0, 0xE0, 1),
            sub(TargetSettingReq.getWriteInstance(10000, 300, 8000, 45, 480)))
    }

    @Test
    fun heartRateResponsesParseMeasurementFrames() {
        val start = StartHeartRateRsp()
        // false means this single frame is complete; the bytes 0xE8 and 0x03 give rri 1000.
        assertFalse(start.acceptData(payload(0x0C, 0, 72, 64, 48, 0xE8, 0x03, 36, 120, 80)))
        assertEquals(listOf(72, 64, 48, 1000, 36, 120, 80),
            listOf(start.heart, start.hrv, start.stress, start.rri, start.temperature, start.sbp, start.dbp))
        // A frame of kind 0x02 carries only blood pressure: 0x96 = 150 and 0x5A = 90.
        start.acceptData(payload(0x02, 0, 0, 0x96, 0x5A))
        assertEquals(150, start.sbp)
        assertEquals(90, start.dbp)

        val stop = StopHeartRateRsp()
        stop.acceptData(payload(6, 0, 71))
        assertEquals(6, stop.type.toInt())
        assertEquals(71, stop.value)
        // Kind 0x0F: 0x0E6C = 3692 gives 36.92, and 0x2710 = 10000 gives a sample stamp of 100.
        stop.acceptData(payload(0x0F, 0, 0x6C, 0x0E, 0x70, 0x0E, 0x10, 0x27))
        assertEquals(36.92f, stop.intervalTemperature.rawSkinTemp, 0.001f)
        assertEquals(100f, stop.intervalTemperature.sampleStamp, 0.001f)
    }

    @Test
    fun todaySportOfAllZeroesIsNone() {
        val today = TodaySportDataRsp()
        // A payload of all zeroes yields no sportTotal.
        today.acceptData(ByteArray(14))
        assertNull(today.sportTotal)
    }

    @Test
    fun pagedReplyWaitsForItsLastFrameAndRestartsOnIndexZero() {
        val rsp = ReadHeartRateRsp()
        // data: day start 0x5F5E1000, then values 1..20 over two frames
        val data = bytes(0x00, 0x10, 0x5E, 0x5F) + ByteArray(20) { (it + 1).toByte() }
        fun page(i: Int, total: Int) = bytes(i, total) + data.copyOfRange(i * 12, minOf(data.size, i * 12 + 12)).copyOf(12)
        // true means more pages are expected.
        assertTrue(rsp.acceptData(page(0, 2)))
        assertTrue(rsp.acceptData(page(0, 2)))  // a repeated first page starts over instead of doubling
        // The last page returns false, and all 20 values are there, ending with 20.
        assertFalse(rsp.acceptData(page(1, 2)))
        assertEquals(0x5F5E1000L, rsp.getmUtcTime())
        assertEquals(20, rsp.getmHeartRateArray().size)
        assertEquals(20, rsp.getmHeartRateArray()[19].toInt())
        // A page with total 0 ends at once and leaves an empty array.
        assertFalse(rsp.acceptData(bytes(0, 0).copyOf(14)))
        assertEquals(0, rsp.getmHeartRateArray().size)
    }
}
