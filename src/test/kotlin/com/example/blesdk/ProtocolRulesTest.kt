/*
 * Robolectric tests that drive DHBleSdk against the simulated RwFitRing from the plugin's test
 * helpers. They check that settings written through the SDK come back through subscribed
 * callbacks, that short replies are parsed, and that a reordered command queue still sends every
 * batch. A third test covers bean and command round trips, step merging, the failure callback for
 * a command with no connection, and the UTC offset. The ring tests launch with launchWithRing,
 * connect, and then wait with dart.until for the expected number of results before asserting.
 */
package com.example.blesdk

import android.os.Parcel
import com.example.blesdk.bean.function.BrightScreenTimeBean
import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.FirmVersionBean
import com.example.blesdk.bean.function.MuslimFlashCountBean
import com.example.blesdk.bean.function.PowerBean
import com.example.blesdk.bean.sync.JLStepSyncBean
import com.example.blesdk.blering.BaseDataCallback
import com.example.blesdk.blering.BleDataCallback
import com.example.blesdk.blering.BleKey
import com.example.blesdk.blering.BleKeyFlag
import com.example.blesdk.blering.BleResultHelper
import com.example.blesdk.blering.CmdHelper
import com.example.blesdk.blering.RingBleDataManager
import com.example.blesdk.blering.RingCommandBatch
import com.example.blesdk.blering.RingKeyCmdModel
import com.example.blesdk.blering.SendDataType
import com.example.blesdk.callback.data.BrightTimeCallback
import com.example.blesdk.callback.data.FirmwareCallback
import com.example.blesdk.callback.data.MuslimFlashCountCallback
import com.example.blesdk.callback.data.TimedBodyTemperatureCallback
import com.example.blesdk.rwbaselibrary.DateUtils
import com.example.blesdk.service.SyncJLDataService
import com.example.blesdk.utils.BleActivityMode
import com.teltatia.devices.rwfit.RwFitRing
import com.teltatia.rw_fit_plugin.bytes
import com.teltatia.rw_fit_plugin.connectRing
import com.teltatia.rw_fit_plugin.launchWithRing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ProtocolRulesTest {
    @Test
    fun timedTemperatureAndFlashCountsAreReadFromTheKeysTheyAreWrittenTo() {
        val dart = launchWithRing()
        dart.connectRing()
        val read = mutableListOf<Any?>()
        // Each callback stores either its result or the text "fail code". A failure therefore
        // counts toward the awaited size and shows up in the compared list instead of stalling the
        // test.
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
        // These are the five weekday flags plus two off days and a 30-minute interval between 8
        // and 20, which the read-back must return unchanged.
        DHBleSdk.setTimedBodyTemperatureJL(DrinkReminderBean().apply {
            isOpen = true; startHour = 8; endHour = 20; remindDuration = 30; repeatModel = intArrayOf(1, 1, 1, 1, 1, 0, 0)
        })
        DHBleSdk.getTimedBodyTemperatureJL()
        // The goal and alarm counts 3 and 5 are written here and must come back as the pair 3 to
        // 5.
        DHBleSdk.setMuslimGoalFlashCount(3, 5)
        DHBleSdk.getMuslimGoalFlashCount()
        dart.until(2_000) { read.size == 2 }
        // Results are listed in the order the reads were issued, so the temperature settings come
        // first and the counts second.
        assertEquals(listOf(listOf(true, 8, 20, 30, listOf(1, 1, 1, 1, 1, 0, 0)), 3 to 5), read)
    }

    @Test
    fun shortRepliesAreParsedAndAReorderedQueueLosesNoBatch() {
        val dart = launchWithRing()
        dart.connectRing()
        val read = mutableListOf<Any?>()
        DHBleSdk.subscribeData(object : FirmwareCallback {
            override fun onResult(data: FirmVersionBean?) { read.add(data!!.deviceNo to data.uiVersion) }
            override fun onFail(errorCode: Int) { read.add("fail $errorCode") }
            override fun onSuccess() {}
        })
        DHBleSdk.subscribeData(object : BrightTimeCallback {
            override fun onResult(data: BrightScreenTimeBean?) { read.add(data!!.timeSecond) }
            override fun onFail(errorCode: Int) { read.add("fail $errorCode") }
            override fun onSuccess() {}
        })
        // Seeding the ring's ui property and back-light key bytes decides what the two short
        // replies contain.
        RwFitRing.seed.setProperty("ui", "2")
        RwFitRing.settings[BleKey.BLE_KEY_BACK_LIGHT.code] = bytes(10, 5)
        DHBleSdk.getFirmwareVersionJL()
        DHBleSdk.getBrightScreenTimeJL()
        dart.until(2_000) { read.size == 2 }
        // The bright-screen time reads 10, the first of the two seeded back-light bytes.
        assertEquals(listOf("1.4.12" to "1.0.0", 10), read)

        // Clearing received means the check below counts only the commands sent after this point.
        RwFitRing.received.clear()
        DHBleSdk.getPowerJL()
        RingBleDataManager.enqueueBatch(RingCommandBatch(listOf(RingKeyCmdModel(SendDataType.GET_ACK,
            BleKey.BLE_KEY_VIBRATION, BleKeyFlag.READ, ByteArray(0))), priority = 1))
        // Reordering by descending priority runs after both batches are queued. The check that
        // follows shows that the ring still receives both batches.
        RingBleDataManager.reorderQueue(compareByDescending { it.priority })
        dart.until(1_000) { RwFitRing.received.size == 2 }
        // Exactly two commands reach the ring, in this order, so reordering the queue lost no
        // batch.
        assertEquals(listOf(0x203, 0x20B), RwFitRing.received.map { it.first })
    }

    @Test
    fun beansCommandsAndTimesKeepWhatTheyAreGiven() {
        val parcel = Parcel.obtain()
        PowerBean().apply { power = 80; voltage = 3950 }.writeToParcel(parcel, 0)
        // The read position is rewound to zero before the bean is rebuilt, or createFromParcel
        // would start reading past the data.
        parcel.setDataPosition(0)
        assertEquals(3950, PowerBean.CREATOR.createFromParcel(parcel).voltage)
        val name = CmdHelper.getBtNameWCmdJL("R".repeat(30))
        // A 30-character name gives a 25-byte command whose first byte is 24, so the name is cut
        // short, not rejected.
        assertEquals(listOf(25, 24), listOf(name.size, name[0].toInt()))
        assertEquals(BleActivityMode.BLE_ACTIVITY_RUNNING, BleActivityMode.fromValue(7))

        val steps = SyncJLDataService.service.handleJLStepToJL2Step((8..9).map { h ->
            JLStepSyncBean().apply { date = "2026-12-16"; hour = "$h"; steps = 100 * h }
        }).single()
        // Two hourly records from the same day, hours 8 and 9 with 800 and 900 steps, merge into
        // one record: two items, a total of 1700, and indexes 8 and 9.
        assertEquals(listOf("2026-12-16", 2, 1700, listOf(8, 9)), listOf(steps.date, steps.itemCount, steps.totalSteps, steps.items.map { it.index }))

        val failed = mutableListOf<Pair<Int, Int>>()
        BleResultHelper.getHelper().registerBleDataCallback(object : BleDataCallback<Any> {
            val self = object : BaseDataCallback<Any> { override fun onSuccess() {}; override fun onFail(errorCode: Int) {} }
            override fun onAnswer(msgId: Int, error: Byte) {}
            // The callback claims message id 0x80, so a failure for that id is routed to its
            // onFail.
            override fun cmdMsgIds() = intArrayOf(0x80)
            override fun invokeCallback() = self
            override fun onReceiveData(data: Any?) {}
            override fun onFail(msgId: Int, error: Int) { failed.add(msgId to error) }
        })
        BleResultHelper.getHelper().connectNone(0x80.toByte())
        // connectNone reports that id to onFail with error 7.
        assertEquals(listOf(0x80 to 7), failed)

        // A zone with daylight time from the year 3000 on: it uses daylight time, but not now.
        val zone = TimeZone.getDefault()
        // The raw offset is one hour. Daylight time is off at present, so the offset must be
        // exactly 3_600_000 ms and not two hours.
        TimeZone.setDefault(SimpleTimeZone(3_600_000, "Test/Later", Calendar.MARCH, -1, Calendar.SUNDAY, 3_600_000,
            Calendar.OCTOBER, -1, Calendar.SUNDAY, 3_600_000).apply { setStartYear(3000) })
        try {
            assertEquals(3_600_000L, DateUtils.uTCTimeOffset)
            val now = Calendar.getInstance().timeInMillis
            // uTCTime is ahead of the current time by the one-hour offset, and the range allows
            // one second for the time between the two reads.
            assertTrue(DateUtils.uTCTime - now in 3_600_000L..3_601_000L)
        } finally {
            // The original default zone is restored even when an assertion fails, so later tests
            // in the same JVM do not run in the test zone.
            TimeZone.setDefault(zone)
        }
    }
}
