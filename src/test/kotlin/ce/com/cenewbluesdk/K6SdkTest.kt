/*
 * Robolectric tests for the K6 protocol layer. They cover the codec's byte layout, the decoder's
 * recovery from chunked and corrupt input, version parsing from device info, and how
 * K6RcvDataManager routes frames to listeners registered under string keys. Every received frame
 * is built by frame(). The test idles the main looper before reading what the listeners got.
 */
package ce.com.cenewbluesdk

import android.os.Looper
import ce.com.cenewbluesdk.entity.CEDevData
import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct
import ce.com.cenewbluesdk.entity.k6.K6_StressStruct
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy
import ce.com.cenewbluesdk.proxy.K6Protocol
import ce.com.cenewbluesdk.proxy.interfaces.BleDataResultListener
import ce.com.cenewbluesdk.proxy.k6AnalysisDevData.K6RcvDataManager
import ce.com.cenewbluesdk.uitl.TimeUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK's rules under the jobs: frame codec, dispatch to processors and listeners. */
@RunWith(RobolectricTestRunner::class)
class K6SdkTest {

    /**
     * Each payload Int is cut to one byte, itemL is the payload length, and itemNumber is always
     * 1.
     */
    private fun frame(type: Int, vararg payload: Int) = CEDevData(K6Protocol.CMD_RCVD, type).apply {
        data = payload.map { it.toByte() }.toByteArray(); itemL = payload.size; itemNumber = 1
    }

    @Test
    fun framesEncodeLittleEndianWithSumAndSurviveChunkingAndABadFrame() {
        val bytes = K6Protocol.encode(CEDevData(1, 0x0C).apply { itemL = 2; itemNumber = 1; data = byteArrayOf(0x34, 0x12) })
        // The expected bytes are the command, the type, itemL as two little-endian bytes,
        // itemNumber as two, a second length of 2, 0, the payload, and then a one-byte sum:
        // 1+12+2+1+2+52+18 = 88.
        assertArrayEquals(byteArrayOf(1, 0x0C, 2, 0, 1, 0, 2, 0, 0x34, 0x12, (1 + 0x0C + 2 + 1 + 2 + 0x34 + 0x12).toByte()), bytes)

        // Changing a payload byte leaves the trailing sum wrong, so the decoder must drop this
        // first frame.
        val bad = bytes.clone().also { it[9] = 0x13 }
        val second = K6Protocol.encode(frame(K6Protocol.BATTERY, 80, 1))
        val decoder = K6Protocol.Decoder()
        // Three-byte chunks split every frame across several feeds. Only the two valid frames come
        // out, in input order.
        val out = K6Protocol.chunks(bad + second + bytes, 3).flatMap { decoder.feed(it) }
        assertEquals(listOf(K6Protocol.BATTERY, 0x0C), out.map { it.dataType })
        assertArrayEquals(byteArrayOf(80, 1), out[0].data)
        assertEquals(2, out[1].itemL)
    }

    @Test
    fun devInfoWithoutThePatchByteReadsMajorDotMinor() {
        // The record is six bytes long, without the patch byte, and yields the string "101_1.4".
        assertEquals("101_1.4", K6_DevInfoStruct.parseDevInfo(byteArrayOf(1, 3, 101, 0, 1, 4)).softwareVer)
    }

    @Test
    fun dispatchReachesTheProcessorsOfEachTypeIncludingTypesAddedLater() {
        val rcv = K6RcvDataManager(CEDevK6Proxy())
        val got = mutableListOf<Pair<String, Any?>>()
        // Five listener keys are registered. The assertions below expect each of them to fire
        // exactly once, in this order.
        for (key in listOf("RCVD_SPORT_HRV_FOR_SHOW", "RCVD_STRESS_SHOW", "RCVD_SPORT_TEMP_FOR_SHOW", "RCVD_battery_k6", "RCVD_DATA_TYPE_HEART_PPG")) {
            rcv.addBleDataResultListener(key, BleDataResultListener<Any?> { got += key to it; false })
        }
        val t = TimeUtil.msToDevSeconds(1_700_000_000_000L)
        // The timestamp goes into bytes 3 to 6, little-endian, after three leading bytes, and 55
        // is the trailing value.
        val rec = intArrayOf(0, 1, 0, t and 0xff, t shr 8 and 0xff, t shr 16 and 0xff, t ushr 24, 55)
        rcv.dispatch(frame(K6Protocol.HRV_HISTORY, *rec))
        // This is the same record with its last byte set to 56, which reappears below as
        // stressValue.
        rcv.dispatch(frame(K6Protocol.STRESS_HISTORY, *rec.copyOf(7), 56))
        // A record that is only a header reaches no listener, so it adds no entry to got.
        rcv.dispatch(frame(K6Protocol.HISTORY_TEMP, 0, 0, 0))            // header only: nothing posted
        rcv.dispatch(frame(0x95))                     // malformed: its processor fails alone
        rcv.dispatch(frame(K6Protocol.TEMPERATURE_REAL, 0, 1, 0, 1, 0, 0, 0, 0x6E, 1, 0, 0))
        val temp = rcv.getResultListenerByDataTypeStr("RCVD_SPORT_TEMP_FOR_SHOW")!!
        // Reflection calls addDataType on the processor's superclass so that it handles
        // TEMPERATURE_REAL from now on. The earlier TEMPERATURE_REAL frame reached no listener and
        // the next one does, so the temperature list has exactly one item.
        temp.javaClass.superclass.getDeclaredMethod("addDataType", Int::class.javaPrimitiveType).apply { isAccessible = true }.invoke(temp, K6Protocol.TEMPERATURE_REAL)
        rcv.dispatch(frame(K6Protocol.TEMPERATURE_REAL, 0, 1, 0, 1, 0, 0, 0, 0x6E, 1, 0, 0))
        rcv.dispatch(frame(K6Protocol.BATTERY, 80, 1))
        rcv.dispatch(frame(0x38, 1, 2, 0, 0, 9))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("RCVD_SPORT_HRV_FOR_SHOW", "RCVD_STRESS_SHOW", "RCVD_SPORT_TEMP_FOR_SHOW", "RCVD_battery_k6", "RCVD_DATA_TYPE_HEART_PPG"), got.map { it.first })
        assertTrue(got[0].second is java.util.ArrayList<*>)
        val stress = (got[1].second as List<*>).filterIsInstance<K6_StressStruct>().single()
        assertEquals(56, stress.stressValue)
        assertArrayEquals(rec.copyOfRange(3, 7).map { it.toByte() }.toByteArray() + 56, stress.bytes)
        // The listener receives 513, which is the first two payload bytes 1 and 2 read
        // little-endian: 1 + 2*256.
        assertEquals(listOf(513), got[4].second)
        assertEquals(1, (got[2].second as List<*>).size)
    }
}
