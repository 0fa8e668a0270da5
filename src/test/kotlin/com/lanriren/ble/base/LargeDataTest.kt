/*
 * Checks LargeDataParser.parseBigLargeData, which takes notifications from the UUID_LARGE_READ
 * characteristic, joins them until a whole frame is present, checks it and hands it to the
 * callback that LargeDataHandler, FileHandle or SportPlusHandle has waiting. Each test builds
 * frames with LargeDataParser.frame(command, payload) and often feeds them in pieces. Pending
 * callbacks live on handler singletons, so cleanMap() runs after every test. Timeouts are driven
 * by idling the Robolectric main looper.
 */
package com.lanriren.ble.base

import android.os.Looper
import com.lanriren.ble.base.bean.SleepDisplay
import com.lanriren.ble.base.bluetooth.LargeDataParser
import com.lanriren.ble.base.communication.Constants
import com.lanriren.ble.base.communication.ILargeDataLaunchSleepResponse
import com.lanriren.ble.base.communication.ILargeDataResponse
import com.lanriren.ble.base.communication.ILargeDataSleepResponse
import com.lanriren.ble.base.communication.LargeDataHandler
import com.lanriren.ble.base.communication.bigData.IIntervalTemperatureCallback
import com.lanriren.ble.base.communication.bigData.IntervalBloodOxygenEntity
import com.lanriren.ble.base.communication.bigData.bean.IntervalTemperatureEntity
import com.lanriren.ble.base.communication.rsp.SleepNewProtoResp
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureEntity
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureOnceEntity
import com.lanriren.ble.base.communication.file.FileHandle
import com.lanriren.ble.base.communication.file.SimpleCallback
import com.lanriren.ble.base.communication.sport.BaseCallback
import com.lanriren.ble.base.communication.sport.SportPlusEntity
import com.lanriren.ble.base.communication.sport.SportPlusHandle
import com.lanriren.ble.base.communication.utils.ByteUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Large-data frames are joined from notifications, checked, and parsed for their waiting callback. */
@RunWith(RobolectricTestRunner::class)
class LargeDataTest {
    /**
     * Only notifications whose characteristic uuid equals this string are joined and parsed.
     */
    private val uuid = Constants.UUID_LARGE_READ.toString()
    private val parser = LargeDataParser.getInstance()

    /**
     * Each Int keeps its low 8 bits, so 0xE8 is stored as -24.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @After
    fun clean() = LargeDataHandler.getInstance().cleanMap()

    @Test
    fun frameSplitOverNotificationsIsJoinedAndBadSumsDropped() {
        val got = mutableListOf<ByteArray>()
        LargeDataHandler.getInstance().syncBloodOxygen(object : ILargeDataResponse {
            override fun parseData(cmdType: Int, response: ByteArray) { got += response }
        })
        val payload = ByteArray(98) { (it % 50).toByte() }
        val frame = LargeDataParser.frame(0x2A, payload)
        // Bytes 2 and 3 of the frame hold the payload length, 98 here.
        assertEquals(98, ByteUtil.bytesToInt(frame.copyOfRange(2, 4)))
        parser.parseBigLargeData(Constants.UUID_READ.toString(), frame)  // another characteristic: ignored
        parser.parseBigLargeData(uuid, bytes(0x11, 0x22) + frame.copyOfRange(0, 4))  // noise before the magic
        // The parser now holds only a part of the 98-byte body, so nothing is delivered yet.
        parser.parseBigLargeData(uuid, frame.copyOfRange(4, 60))
        assertTrue(got.isEmpty())
        val corrupt = frame.copyOf().also { it[10] = (it[10] + 1).toByte() }
        // One notification ends the good frame and starts a copy whose byte 10 was changed, so its
        // sum no longer matches; only the good frame is delivered, and it arrives whole, header
        // included.
        parser.parseBigLargeData(uuid, frame.copyOfRange(60, frame.size) + corrupt)
        assertEquals(1, got.size)
        assertArrayEquals(frame, got[0])
    }

    @Test
    fun intervalTemperatureReportsTheDayThenCompletesOrTimesOut() {
        val calls = mutableListOf<String>()
        var entity: IntervalTemperatureEntity? = null
        var list: List<IntervalBloodOxygenEntity>? = null
        val cb = object : IIntervalTemperatureCallback {
            override fun readIntervalTemperature(e: IntervalTemperatureEntity) { entity = e; calls += "read" }
            override fun complete(data: List<IntervalBloodOxygenEntity>) { list = data; calls += "complete" }
            override fun timeOut(code: Int) { calls += "timeOut" }
            override fun progress(progress: Int) { calls += "progress$progress" }
        }
        LargeDataHandler.getInstance().syncIntervalTemperatureWithCallback(1, cb)
        // Payload 1, 0, 30, then 0x0E6C = 3692 and 0x0E70 = 3696, low byte first; the report gives
        // interval 30 and 36.92 as the first value, while complete() gets the raw 3692 and 3696.
        val frame = LargeDataParser.frame(116, bytes(1, 0, 30, 0x6C, 0x0E, 0x70, 0x0E))
        // The frame is split after 10 bytes to show it is joined before parsing.
        parser.parseBigLargeData(uuid, frame.copyOfRange(0, 10))
        parser.parseBigLargeData(uuid, frame.copyOfRange(10, frame.size))
        // The callbacks come in this order: progress, the day's reading, then completion.
        assertEquals(listOf("progress76", "read", "complete"), calls)
        assertEquals(30, entity!!.interval)
        assertEquals(36.92f, entity!!.array[0], 0.001f)
        assertArrayEquals(intArrayOf(3692, 3696), list!!.single().array)
        // After an answer, 11 s of looper time bring no timeOut call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(3, calls.size)  // answered: the timeout was cancelled

        // This request gets no answer, so within 11 s of looper time timeOut is called.
        LargeDataHandler.getInstance().syncIntervalTemperatureWithCallback(2, cb)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals("timeOut", calls.last())
    }

    @Test
    fun sleepAnswerSplitsNightsAndNaps() {
        val nights = mutableListOf<SleepDisplay?>()
        val naps = mutableListOf<SleepNewProtoResp?>()
        val night = object : ILargeDataSleepResponse { override fun sleepData(s: SleepDisplay?) { nights += s } }
        val nap = object : ILargeDataLaunchSleepResponse { override fun sleepData(s: SleepNewProtoResp?) { naps += s } }
        LargeDataHandler.getInstance().syncSleepList(0, night, nap)
        // night from 1000 s: 30 min light (2), 60 min deep (1); nap from 5000 s: 20 min deep (3)
        val payload = bytes(0, 0xE8, 3, 0, 0, 2, 2, 30, 1, 60) + bytes(1, 0x88, 0x13, 0, 0, 1, 3, 20)
        parser.parseBigLargeData(uuid, LargeDataParser.frame(Constants.BIG_SLEEP, payload))
        val n = nights.single()!!
        // Start 0x03E8 = 1000; 30 min of type 2 ends at 1000 + 1800 = 2800; 60 min of type 1 ends
        // at 2800 + 3600 = 6400, which is also the wake time.
        assertEquals(listOf(1000L, 2800L, 6400L), listOf(n.list[0].sleepStart, n.list[1].sleepStart, n.list[1].sleepEnd))
        assertEquals(1, n.list[1].type)
        assertEquals(6400L, n.wakeTime)
        val s = naps.single()!!
        assertTrue(s.isLunchBreak)
        assertEquals(listOf(20, 3), listOf(s.list[0].d, s.list[0].t))
        // The nap starts at 0x1388 = 5000 and lasts 20 min, so it ends at 5000 + 1200 = 6200.
        assertEquals(6200L, s.lunchEt)

        // An answer with an empty payload gives the night callback null.
        parser.parseBigLargeData(uuid, LargeDataParser.frame(Constants.BIG_SLEEP, ByteArray(0)))
        assertNull(nights.last())
    }

    @Test
    fun temperatureFileAndWorkoutAnswersParse() {
        val days = mutableListOf<TemperatureEntity>()
        val once = mutableListOf<TemperatureOnceEntity>()
        // Clearing first leaves this callback as the only one FileHandle informs.
        FileHandle.getInstance().clearCallback()
        FileHandle.getInstance().registerCallback(object : SimpleCallback() {
            override fun onUpdateTemperature(entity: TemperatureEntity) { days += entity }
            override fun onUpdateTemperatureList(list: List<TemperatureOnceEntity>) { once += list }
        })
        FileHandle.getInstance().initRegister()
        val file = Constants.BIG_TEMPERATURE_SERIES
        // Frame kind 0: index 1, span 30, then 0x0E6C = 3692, read as 36.92, and a zero value that
        // stays 0.
        parser.parseBigLargeData(uuid, LargeDataParser.frame(file, bytes(0, 1, 30, 0x6C, 0x0E, 0, 0)))
        // Frame kind 1: time 0x0E10 = 3600 s, reported as 3,600,000 ms, and value 0x0E70 = 3696,
        // read as 36.96.
        parser.parseBigLargeData(uuid, LargeDataParser.frame(file, bytes(1, 0x10, 0x0E, 0, 0, 0x70, 0x0E)))
        assertEquals(listOf(1, 30), days.single().run { listOf(mIndex, mTimeSpan) })
        assertEquals(listOf(36.92f, 0f), days.single().mValues.toList())
        assertEquals(3_600_000L, once.single().mTime)
        assertEquals(36.96f, once.single().mValue, 0.001f)

        val results = mutableListOf<List<SportPlusEntity>>()
        val handle = SportPlusHandle()
        // The pattern fixes mStartDate to 10 characters, as checked at the end.
        handle.timeFormat = "yyyy-MM-dd"
        handle.syncSportPlus(object : BaseCallback<List<SportPlusEntity>>() {
            override fun result(code: Int, data: List<SportPlusEntity>) { results += data }
        })
        // type 4, start 86400 s, 1800 s, 5000 m, 320 kcal, 130/95/170 bpm, 6000 steps
        val record = bytes(4, 0x80, 0x51, 1, 0, 0x08, 7, 0, 0, 0x88, 0x13, 0, 0, 0x40, 1, 130, 95, 170, 0x70, 0x17, 0, 0)
        val answer = LargeDataParser.frame(Constants.BIG_SPORT_PLUS, bytes(1) + record)
        parser.parseBigLargeData(uuid, answer)
        // The callback is gone after the first answer, so the repeat adds no result.
        parser.parseBigLargeData(uuid, answer)  // answered once
        val e = results.single().single()
        assertEquals(listOf(4, 1800, 5000, 320, 130, 95, 170, 6000),
            listOf(e.mSportType, e.mDuration, e.mDistance, e.mCalories, e.mRateAvg, e.mRateMin, e.mRateMax, e.steps))
        assertEquals(86400L, e.mStartTime)
        assertEquals(10, e.mStartDate.length)
    }
}
