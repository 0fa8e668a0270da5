package com.example.blesdk

import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.MuslimFlashCountBean
import com.example.blesdk.callback.data.MuslimFlashCountCallback
import com.example.blesdk.callback.data.TimedBodyTemperatureCallback
import com.teltatia.rw_fit_plugin.connectRing
import com.teltatia.rw_fit_plugin.launchWithRing
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProtocolRulesTest {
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
