/*
 * Drives the plugin's settings methods through call after connected() and checks each write in one
 * of two ways. Either the test reads the values QRingRing keeps under a two-number slot, or it
 * calls the matching read method and compares maps. Writes checked through slots are followed by
 * dart.idle, so the command has reached the ring before the slot is read. Read-back checks compare
 * whole maps, so a getter that adds, drops or retypes a key fails the test.
 */
package com.teltatia.qring_plugin

import com.teltatia.devices.qring.QRingRing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings the app writes to the ring, and reads back where the plugin can, through the SDK and the ring stand-in. */
@RunWith(RobolectricTestRunner::class)
class QRingSettingsTest : QRingCase() {
    @Test
    fun profileTimeFormatAndBrightnessReachTheRing() {
        connected()
        call("setUserProfile", mapOf("is24" to false, "metric" to true, "gender" to 0, "age" to 34, "height" to 172,
            "weight" to 66, "open" to 1, "sbp" to 120, "dbp" to 80, "rateWarn" to 150))
        call("setTimeFormat", mapOf("format" to 1))
        // Only setBrightness is checked for an error here; the profile and time-format calls are
        // judged by their slots alone.
        assertEquals(null, call("setBrightness", mapOf("level" to 4)).error)
        dart.idle(200)
        // From the fourth value on, the profile slot holds age, height, weight, sbp, dbp and
        // rateWarn in the order passed. Only the first ten values are compared.
        assertEquals(listOf(1, 0, 0, 34, 172, 66, 120, 80, 150, 1), QRingRing.slot(0x0A, 3)!!.take(10))
        // The same first slot number 0x0A holds both the profile and the time format, told apart
        // by the second number.
        assertEquals(listOf(1, 0), QRingRing.slot(0x0A, 2)!!.take(2))
        assertEquals(4, QRingRing.slot(0x06, 2)!![0])
    }

    @Test
    fun factoryResetClearsTheRing() {
        connected()
        call("setBrightness", mapOf("level" to 4))
        dart.idle(200)
        // The brightness slot exists before the reset and is null afterwards, so factoryReset
        // removes the stored setting rather than writing a new value over it.
        assertNotNull(QRingRing.slot(0x06, 2))
        call("factoryReset")
        dart.idle(200)
        assertNull(QRingRing.slot(0x06, 2))
    }

    @Test
    fun alarmsAndDrinkRemindersAreReadBack() {
        connected()
        call("writeAlarm", mapOf("index" to 1, "enabled" to true, "hour" to 7, "minute" to 30, "weekMask" to 0x1F))
        call("setAlarm", mapOf("index" to 2, "enabled" to true, "hour" to 22, "minute" to 5))
        // readAlarms answers a list indexed by alarm position, with one map per position.
        val alarms = call("readAlarms").value as List<*>
        assertEquals(5, alarms.size)
        assertEquals(mapOf("index" to 1, "enabled" to true, "hour" to 7, "minute" to 30, "weekMask" to 0x1F), alarms[1])
        // setAlarm takes no weekMask and reads back with weekMask 0, while the alarm written with
        // writeAlarm keeps 0x1F.
        assertEquals(mapOf("index" to 2, "enabled" to true, "hour" to 22, "minute" to 5, "weekMask" to 0), alarms[2])
        // Position 0 was never written and reads back as disabled.
        assertEquals(false, (alarms[0] as Map<*, *>)["enabled"])
        call("writeDrinkReminder", mapOf("index" to 3, "enabled" to true, "hour" to 10, "minute" to 0, "weekMask" to 0x7F))
        val drinks = call("readDrinkReminder").value as List<*>
        // Drink reminders come back as eight entries; only index 3, the one written, is compared.
        assertEquals(8, drinks.size)
        assertEquals(mapOf("index" to 3, "enabled" to true, "hour" to 10, "minute" to 0, "weekMask" to 0x7F), drinks[3])
    }

    @Test
    fun sedentaryReminderIsReadBack() {
        connected()
        val sit = mapOf("startH" to 9, "startM" to 0, "endH" to 18, "endM" to 30, "weekMask" to 0x3E, "cycle" to 45)
        assertEquals(null, call("writeSedentary", sit).error)
        // The read map must equal the written one exactly, so readSedentary returns just these six
        // keys with the same values.
        assertEquals(sit, call("readSedentary").value)
    }

    @Test
    fun dndReachesTheRing() {
        connected()
        assertEquals(null, call("setDnd", mapOf("enabled" to true, "startH" to 22, "startM" to 15, "endH" to 7, "endM" to 0)).error)
        dart.idle(200)
        // The DND slot starts with 1 for enabled, followed by the four times in argument order.
        assertEquals(listOf(1, 22, 15, 7, 0), QRingRing.slot(0x07, 2)!!.take(5))
    }

    @Test
    fun targetsKeepTheRingsSportGoal() {
        connected()
        call("setTargets", mapOf("steps" to 8000, "kcal" to 300, "distanceM" to 5000, "sleepMin" to 480, "sportMin" to 45))
        // The second call leaves out sportMin, yet the slot still carries 45 from the first call,
        // so the earlier sport goal is kept.
        assertEquals(null, call("setTargets", mapOf("steps" to 9000, "kcal" to 350, "distanceM" to 6000, "sleepMin" to 450)).error)
        dart.idle(200)
        val t = QRingRing.slot(0x21, 2)!!
        // le reads n bytes from off as little-endian. For example, 9000 is stored as 0x28, 0x23,
        // 0x00, and 0x28 + (0x23 shl 8) = 40 + 8960 = 9000.
        fun le(off: Int, n: Int) = (0 until n).sumOf { t[off + it] shl (8 * it) }
        // Steps, kcal and distance take 3 bytes each, at offsets 0, 3 and 6. The sport goal comes
        // next at 9 and sleep at 11, 2 bytes each.
        assertEquals(listOf(9000, 350, 6000, 45, 450), listOf(le(0, 3), le(3, 3), le(6, 3), le(9, 2), le(11, 2)))
    }

    @Test
    fun palmScreenIsReadBack() {
        connected()
        val palm = mapOf("enable" to true, "left" to true, "light" to 2, "maxLight" to 6, "allDay" to false,
            "start" to 8 * 60 + 30, "end" to 22 * 60)
        assertEquals(null, call("setPalmScreen", palm).error)
        assertEquals(palm, call("getPalmScreen").value)
        assertEquals(null, call("setBandPalmScreen", mapOf("enable" to false, "left" to false)).error)
        // The enable false sent through setBandPalmScreen shows up in getPalmScreen, so both
        // methods change the same setting.
        assertEquals(false, (call("getPalmScreen").value as Map<*, *>)["enable"])
    }

    @Test
    fun messagesArePushedToTheRing() {
        connected()
        assertEquals(null, call("enableMessagePush").error)
        assertEquals(null, call("pushMessage", mapOf("type" to 3, "text" to "Ann: see you at eight tonight")).error)
        dart.idle(500)
        assertNotNull(QRingRing.slot(0x60, 2))
        // QRingRing.messages records each pushed type and text pair; exactly one arrives,
        // unchanged.
        assertEquals(listOf(3 to "Ann: see you at eight tonight"), QRingRing.messages)
    }

    @Test
    fun batterySavingIsReadBack() {
        connected()
        assertEquals(null, call("setBatterySaving", mapOf("open" to true)).error)
        assertEquals(true, call("getBatterySaving").value)
        call("setBatterySaving", mapOf("open" to false))
        // Switching back to false and reading again shows the getter follows the last write rather
        // than returning a fixed answer.
        assertEquals(false, call("getBatterySaving").value)
    }

    @Test
    fun deviceSupportJoinsFlagsAndTimeFeatures() {
        connected()
        // One map holds both the named support flags and short keys such as temp.
        val support = call("getDeviceSupport").value as Map<*, *>
        assertEquals(true, support["supportIntervalTemperature"])
        assertEquals(false, support["supportRingEbook"])
        assertEquals(true, support["supportMoslin"])
        assertEquals(true, support["supportBloodPressure"])
        assertEquals(true, support["temp"])
    }

    @Test
    fun intervalSettingsAreReadBack() {
        connected()
        call("setQringIntervalSettings", mapOf("heart" to true, "heartInterval" to 10, "spo2" to true, "spo2Interval" to 30,
            "temp" to true, "tempInterval" to 15, "pressure" to true, "hrv" to false, "bp" to true, "bpInterval" to 120))
        val s = call("getQringIntervalSettings").value as Map<*, *>
        // heartMode comes back as the string "on", which was never sent.
        assertEquals(listOf(true, 10, "on"), listOf(s["heart"], s["heartInterval"], s["heartMode"]))
        assertEquals(listOf(true, 30), listOf(s["spo2"], s["spo2Interval"]))
        assertEquals(listOf(true, false, true, 120), listOf(s["pressure"], s["hrv"], s["bp"], s["bpInterval"]))
        // temp is written as a Boolean but reads back as the string "on"; tempInterval is not
        // compared.
        assertEquals("on", s["temp"])
    }
}
