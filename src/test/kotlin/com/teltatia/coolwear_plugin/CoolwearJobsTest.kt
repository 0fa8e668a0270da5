/*
 * Runs each job of the coolwear_plugin channel against a CoolwearWatch that is connected before
 * every test, and checks the health, photo and sport events, the method results and the bytes the
 * watch receives per command type. call() idles after each method so answers are in before
 * asserts. sent() reads the last payload of one type as unsigned values, so layouts can be
 * compared as plain ints.
 */
package com.teltatia.coolwear_plugin

import ce.com.cenewbluesdk.proxy.K6Protocol as P
import com.teltatia.devices.coolwear.CoolwearWatch
import com.teltatia.host.Dart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The measuring, control, settings, phone, sport, history and debug jobs, against the watch stand-in. */
@RunWith(RobolectricTestRunner::class)
class CoolwearJobsTest {
    private val ch = "coolwear_plugin"
    private lateinit var dart: Dart

    /**
     * Runs before every test: it launches the host, starts the watch, listens on four event
     * channels, calls initSdk and connects.
     */
    @Before
    fun connect() {
        dart = Dart.launch()
        CoolwearWatch.start(dart.app)
        listOf("connection", "health", "photo", "sport").forEach { dart.listen("$ch/$it") }
        dart.call(ch, "initSdk")
        reconnect()
    }

    /**
     * Clears the connection events first so the wait only sees this connect; the 200 ms idle lets
     * the traffic after the connect settle.
     */
    private fun reconnect() {
        dart.events("$ch/connection").clear()
        dart.call(ch, "connect", mapOf("mac" to CoolwearWatch.mac))
        assertTrue(dart.until(2_000) { states().contains("deviceInfo") })
        dart.idle(200)
    }

    private fun states() = dart.events("$ch/connection").map { (it as Map<*, *>)["state"] }
    private fun health(type: String) = dart.events("$ch/health").map { it as Map<*, *> }.filter { it["type"] == type }
    /**
     * Values map of the newest event of that type; it throws if there is none.
     */
    private fun values(type: String) = health(type).last()["values"] as Map<*, *>
    private fun call(method: String, args: Map<String, Any?>? = null) = dart.call(ch, method, args).also { dart.idle(100) }
    /**
     * Payload of the last command of that type, each byte masked to 0..255; it throws if the watch
     * never got one.
     */
    private fun sent(type: Int) = CoolwearWatch.received.last { it.first == type }.second.map { it.toInt() and 0xff }

    @Test
    fun heartRateStreamsWhileOnAndStopsWhenOff() {
        dart.events("$ch/health").clear()
        call("startHeartRate")
        // A first reading of 72 arrives right after the start.
        assertEquals(72, values("heartRate")["hr"])
        dart.idle(5_000)
        // After 5 s a second reading has come in.
        assertEquals(2, health("heartRate").size)
        call("stopHeartRate")
        dart.idle(15_000)
        // After stop, 15 s bring no more readings.
        assertEquals(2, health("heartRate").size)
    }

    @Test
    fun otherMeasurementsReportTheWatchReadings() {
        call("startHRV"); call("startBloodOxygen"); call("startBloodPressure")
        assertEquals(true, call("startTemperature").value)
        assertEquals(45, values("hrv")["hrv"])
        assertEquals(98, values("bloodOxygen")["bo"])
        assertEquals(listOf(118, 76), values("bloodPressure").let { listOf(it["sbp"], it["dbp"]) })
        assertEquals(36.6f, values("temperature")["temp"])
        call("stopHRV"); call("stopBloodOxygen"); call("stopBloodPressure")
        assertEquals(true, call("stopTemperature").value)
        // All four stops leave the watch with no live measurement running.
        assertTrue(CoolwearWatch.live.isEmpty())
    }

    @Test
    fun heartRateMonitorArmsSpo2OnlyWhenTheWatchCan() {
        call("setHeartRateMonitor", mapOf("enabled" to true, "intervalMinutes" to 37, "spo2" to true))
        // The bytes are enabled, on, spo2, interval: 37 minutes arrives as 35.
        assertEquals(listOf(1, 1, 1, 35), CoolwearWatch.heartAuto.map { it.toInt() })
        call("setHeartRateMonitor", mapOf("enabled" to false, "intervalMinutes" to 90))
        // Disabled clears the flags, and 90 minutes arrives as 60.
        assertEquals(listOf(0, 0, 0, 60), CoolwearWatch.heartAuto.map { it.toInt() })
    }

    @Test
    fun controlCommandsReachTheWatch() {
        call("findDevice")
        assertEquals(listOf(1), sent(P.FIND_DEVICE))
        call("setTimeFormat", mapOf("format" to 1))
        call("factoryReset")
        assertTrue(dart.until(1_000) { states().last() == "disconnected" })
        assertTrue(CoolwearWatch.received.any { it.first == P.FACTORY_RESET })
        // The factory reset also cleared the time-format setting made just before it.
        assertFalse(P.TIME_FORMAT in CoolwearWatch.settings)
        for ((method, type) in listOf("rebootDevice" to P.RESTART, "powerOff" to P.SHUTDOWN)) {
            // Each command ends the link, so a reconnect comes first.
            reconnect()
            call(method)
            assertTrue(dart.until(1_000) { states().last() == "disconnected" })
            assertTrue(type in CoolwearWatch.settings)
        }
    }

    @Test
    fun settingsReachTheWatchInTheirLayouts() {
        call("setDisplayBrightness", mapOf("level" to 0))
        call("setDisplayScreenDuration", mapOf("seconds" to 20))
        call("setTimeFormat", mapOf("format" to 0))
        assertNull(call("setUserProfile", mapOf("height" to 175, "weight" to 68.5, "age" to 40, "gender" to 0)).error)
        call("setDisplayRaiseToWake", mapOf("enable" to true))
        call("setDisplayRaiseToWakeB8", mapOf("enable" to true, "startH" to 7, "endH" to 22, "endM" to 30, "seconds" to 8))
        call("setDisplayDnd", mapOf("enabled" to true))
        call("setDisplayWearingHand", mapOf("hand" to 1))
        call("sendDailyGoals", mapOf("steps" to 8000, "distance" to 5000, "calories" to 300, "sleep" to 480, "duration" to 8))
        // Brightness level 0 arrives as 3 and screen duration 20 s as 10, 1, 0.
        assertEquals(listOf(3), sent(0xA1))
        assertEquals(listOf(10, 1, 0), sent(P.SETTING))
        assertEquals(listOf(1), sent(P.TIME_FORMAT))
        // Age 40, height 175 and weight 68 each in one byte; the .5 of 68.5 is dropped.
        assertEquals(listOf(0, 0, 40, 175, 0, 68, 0, 0), sent(P.USER_INFO))
        // Plain raise-to-wake covers the whole day, 0:00 to 23:59.
        assertEquals(listOf(1, 0, 0, 23, 59), sent(P.HAND_RISE))
        assertEquals(listOf(1, 7, 0, 22, 30, 8), sent(0x7F))
        assertEquals(listOf(1, 22, 0, 7, 0), sent(P.NO_DISTURB))
        assertEquals(listOf(1), sent(0x9D))
        // Low byte first, four bytes each for 8000 = 0x1F40, 5000 = 0x1388 and 300 = 0x012C, then
        // two each for 480 = 0x01E0 and 8.
        assertEquals(listOf(0x40, 0x1F, 0, 0, 0x88, 0x13, 0, 0, 44, 1, 0, 0, 0xE0, 1, 8, 0), sent(P.DAILY_GOAL))
        call("disconnect")
        // Once disconnected, settings fail with not_connected.
        assertEquals("not_connected", call("sendDailyGoals", mapOf("steps" to 1)).error)
    }

    @Test
    fun thePhotoShutterWorksWhileTheCameraIsOpen() {
        call("appControlTakePhoto", mapOf("enable" to true))
        CoolwearWatch.command(listOf("coolwear", "photo"))
        // With the camera on, one shutter press gives one photo event.
        assertTrue(dart.until(1_000) { dart.events("$ch/photo").size == 1 })
        call("appControlTakePhoto", mapOf("enable" to false))
        CoolwearWatch.command(listOf("coolwear", "photo"))
        dart.idle(500)
        // With the camera off, the second press adds nothing; the single event has a null payload.
        assertEquals(listOf<Any?>(null), dart.events("$ch/photo"))
    }

    @Test
    fun callsAndMessagesReachTheWatch() {
        call("sendCall")
        assertEquals(listOf(2), sent(P.CALL))
        call("pushMessage", mapOf("type" to 0x112, "title" to "Ann", "content" to "Tea at 5? ☕"))
        // Type 0x112 arrives as 0x12, and title and content, emoji included, arrive unchanged.
        assertEquals(Triple(0x12, "Ann", "Tea at 5? ☕"), CoolwearWatch.messages.single())
    }

    @Test
    fun appSportReportsStateHeartAndTheWorkout() {
        // Without status the call fails with BAD_ARGS.
        assertEquals("BAD_ARGS", call("sendAppSport", mapOf("type" to 3)).error)
        call("sendAppSport", mapOf("type" to 3, "status" to 1))
        // A minute of looper time between start (status 1) and end (status 4) fixes the workout's
        // start and end.
        dart.idle(60_000)
        call("sendAppSport", mapOf("type" to 3, "status" to 4, "time" to 600, "distance" to 1500))
        val sport = dart.events("$ch/sport").map { it as Map<*, *> }
        assertEquals(listOf("app", "heart", "mix", "app"), sport.map { it["kind"] })
        assertEquals(72, sport[1]["hr"])
        val mix = (sport[2]["records"] as List<*>).single() as Map<*, *>
        // The workout has type 3, total 600 from the end call, and 1800 steps; its end is 60,000
        // ms after its start.
        assertEquals(listOf(3, 600, 1800), listOf(mix["type"], mix["total"], mix["steps"]))
        assertEquals(60_000L, mix["end"] as Long - mix["start"] as Long)
        call("disconnect")
        // Once disconnected this job fails with NOT_READY, not not_connected.
        assertEquals("NOT_READY", call("sendAppSport", mapOf("type" to 3, "status" to 1)).error)
    }

    @Test
    fun historyReportsEachKindAndKeepsSleepUntilAcked() {
        dart.events("$ch/health").clear()
        call("requestHistory")
        assertTrue(dart.until(2_000) { health("sleep").isNotEmpty() })
        // History events come in this fixed order, sleep last.
        assertEquals(listOf("battery", "heartRate", "bloodOxygen", "hrv", "temperature", "bloodPressure", "steps", "sleep"),
            dart.events("$ch/health").map { (it as Map<*, *>)["type"] })
        assertEquals(listOf(64, 70), (values("heartRate")["records"] as List<*>).map { (it as Map<*, *>)["hr"] })
        assertEquals(121, values("bloodPressure")["sbp"])
        assertEquals(48, values("hrv")["hrv"])
        assertEquals(3500, ((values("steps")["records"] as List<*>)[0] as Map<*, *>)["steps"])
        val night = values("sleep")
        // totalMin 461 = deep 166 + light 295; the 16 awake minutes are not in the total.
        assertEquals(listOf(461, 166, 295, 16), listOf(night["totalMin"], night["deepMin"], night["lightMin"], night["awakeMin"]))
        // the watch sent the night at connect too: it is pending once
        val pending = call("pendingSleep").value as List<*>
        assertEquals(night["id"], ((pending.single() as Map<*, *>)["values"] as Map<*, *>)["id"])
        // Acking by id removes the night from the pending list.
        assertNull(call("ackSleep", mapOf("id" to night["id"])).error)
        assertEquals(emptyList<Any?>(), call("pendingSleep").value)
    }

    @Test
    fun debugPushRawSendsTheBytesAsGiven() {
        assertEquals(true, call("debugPushRaw", mapOf("type" to 0x55, "data" to listOf(1, 255, 256))).value)
        // Each value keeps its low 8 bits: 255 becomes -1 and 256 becomes 0.
        assertArrayEquals(byteArrayOf(1, -1, 0), CoolwearWatch.received.last().let { assertEquals(0x55, it.first); it.second })
        call("disconnect")
        // Once disconnected the call returns false.
        assertEquals(false, call("debugPushRaw", mapOf("type" to 0x55)).value)
    }
}
