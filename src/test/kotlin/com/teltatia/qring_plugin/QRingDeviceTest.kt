package com.teltatia.qring_plugin

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Device control, measurements and the ring's own events, through the SDK and the ring stand-in. */
@RunWith(RobolectricTestRunner::class)
class QRingDeviceTest : QRingCase() {
    /**
     * Moves Robolectric's main-looper clock forward by ms and runs every task that falls due in
     * that span. Repeating timers of minutes therefore fire without waiting in real time.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun deviceControlCommandsReachTheRing() {
        connected()
        // All three calls go out in this order, and each must come back without an error.
        for (m in listOf("rebootDevice", "powerOff", "findDevice")) assertEquals(null, call(m).error)
        dart.idle(300)
        // ringGot masks bit 7 off the command byte, so 0x88 and 0x08 both count here. Exactly one
        // 0x08 frame must arrive, and exactly one each of 0x09 and 0x04, whose first payload byte
        // (index 1) is 1.
        assertEquals(1, ringGot(0x08).size)
        assertEquals(listOf(1), ringGot(0x09).map { it[1] })
        assertEquals(listOf(1), ringGot(0x04).map { it[1] })
    }

    @Test
    fun ringCalibrationAndCancel() {
        connected()
        // The first calibration replies true, and the ring has by then seen two 0x75 frames,
        // payload 1 and then 0.
        assertEquals(true, call("ringCalibration").value)
        assertEquals(listOf(1, 0), ringGot(0x75).map { it[1] })
        // Waits at most 100 ms for this reply and ignores it. The cancel is sent while this
        // calibration may still be running.
        call("ringCalibration", maxMs = 100)
        call("cancelRingCalibration")
        dart.idle(7_000)
        // The second start and the cancel add exactly one more 1 and one more 0. The 7 s idle
        // proves that nothing else follows.
        assertEquals(listOf(1, 0, 1, 0), ringGot(0x75).map { it[1] })
    }

    @Test
    fun batteryPollStartsAndStops() {
        connected()
        dart.listen("$ch/health")
        // Stopping first means that any battery event seen later comes from startRealtime; 60 s of
        // simulated time with none shows the poll is off.
        call("stopRealtime")
        pass(60_000)
        assertEquals(0, events("health", "battery").size)
        call("startRealtime")
        dart.idle(100)
        // One reading arrives at once on start, and exactly one more within the next 30 s of
        // simulated time.
        assertEquals(1, events("health", "battery").size)
        pass(30_000)
        dart.idle(100)
        assertEquals(2, events("health", "battery").size)
        // Turns the poll off so that it does not keep posting after the assertions.
        call("stopRealtime")
    }

    @Test
    fun manualMeasurementsComeOnTheHealthStream() {
        connected()
        dart.listen("$ch/health")
        call("manualMeasureHeart")
        assertTrue(dart.until(3_000) { events("health", "heartRate").isNotEmpty() })
        // `single()` also asserts that the heart measurement produced exactly one event, not a
        // series.
        assertEquals(mapOf("heartRate" to 72), events("health", "heartRate").single()["values"])
        val expected = listOf(
            Triple("manualMeasureHrv", "hrv", mapOf("hrv" to 48)),
            Triple("manualMeasureBloodPressure", "bloodPressure", mapOf("sbp" to 118, "dbp" to 76)),
            Triple("manualMeasureSpO2", "bloodOxygen", mapOf("bloodOxygen" to 97)),
            Triple("manualMeasurePressure", "stress", mapOf("stress" to 31)),
            Triple("manualMeasureTemperature", "temperature", mapOf("temperature" to 36.5)),
        )
        for ((method, type, values) in expected) {
            call(method)
            assertTrue(method, dart.until(3_000) { events("health", type).isNotEmpty() })
            // Each method must yield exactly one event of its health type, with these values, e.g.
            // manualMeasureBloodPressure gives sbp 118 and dbp 76.
            assertEquals(values, events("health", type).single()["values"])
        }
        call("manualMeasureHrv", mapOf("stop" to true))
        dart.idle(200)
        // The last 0x69 frame's first two payload bytes (indices 1 and 2 of ringGot's list) must
        // be 10 and 4.
        assertEquals(listOf(10, 4), ringGot(0x69).last().subList(1, 3))
    }

    @Test
    fun heartStreamRunsUntilStopped() {
        connected()
        dart.listen("$ch/health")
        call("startHeartStream")
        dart.idle(3_500)
        // At least three heart-rate events must arrive in 3.5 s while the stream runs.
        assertTrue(events("health", "heartRate").size >= 3)
        call("stopHeartStream")
        // The 100 ms idle lets events already in flight arrive before n is counted, so they are
        // not taken for readings after the stop.
        dart.idle(100)
        val n = events("health", "heartRate").size
        dart.idle(3_000)
        // The count stays unchanged through 3 s after the stop.
        assertEquals(n, events("health", "heartRate").size)
    }

    @Test
    fun autoManualPressureMeasuresUntilStopped() {
        connected()
        dart.listen("$ch/health")
        call("startAutoManualPressure", mapOf("intervalMinutes" to 5))
        pass(13_000)
        dart.idle(100)
        // With a 5-minute interval, exactly one measurement is finished 13 s after the start.
        assertEquals(1, events("health", "bloodPressure").size)
        pass(5 * 60_000)
        dart.idle(100)
        // One interval later comes exactly one more, and after the stop ten minutes pass with no
        // third.
        assertEquals(2, events("health", "bloodPressure").size)
        call("stopAutoManualPressure")
        pass(10 * 60_000)
        dart.idle(100)
        assertEquals(2, events("health", "bloodPressure").size)
    }

    @Test
    fun cameraCommandsAndEvents() {
        connected()
        dart.listen("$ch/camera")
        for (m in listOf("cameraEnter", "cameraKeepAlive", "cameraExit")) assertEquals(null, call(m).error)
        dart.idle(200)
        // Each call sends a 0x02 frame, and the first payload bytes 4, 5 and 6 follow the call
        // order.
        assertEquals(listOf(4, 5, 6), ringGot(0x02).map { it[1] })
        ring("camera", "1")
        // Camera events are bare values, not maps, so the raw stream is compared and the
        // map-filtering `events` helper is not used.
        assertEquals(listOf<Any?>(1), dart.events("$ch/camera"))
    }

    @Test
    fun sportCommandAndEvents() {
        connected()
        dart.listen("$ch/sport")
        assertEquals(null, call("sportCommand", mapOf("status" to 1, "type" to 4)).error)
        assertTrue(dart.until(2_000) { events("sport", "ack").isNotEmpty() })
        // The ack of the app's own command carries back the status it was sent (1).
        assertEquals(1, events("sport", "ack").single()["status"])
        ring("sportstate", "2")
        assertEquals(2, events("sport", "ring").last()["status"])
        ring("sport", "4", "600", "95", "1500")
        val live = events("sport", "live").single()
        assertEquals(listOf(4, 600, 95, 1500), listOf(live["type"], live["seconds"], live["hr"], live["steps"]))
    }

    @Test
    fun touchSettingsAreReadBackAndTouchEventsArrive() {
        connected()
        dart.listen("$ch/touch")
        call("writeTouchControl", mapOf("touch" to false, "appType" to 3, "strength" to 6))
        // With touch false, the written appType and strength read back unchanged.
        assertEquals(mapOf("appType" to 3, "strength" to 6), call("readTouchControl", mapOf("touch" to false)).value)
        call("writeTouchOnlyControl", mapOf("appType" to 2, "flag" to 1))
        // The flag written by writeTouchOnlyControl reads back as strength, e.g. flag 1 gives
        // strength 1.
        assertEquals(mapOf("appType" to 2, "strength" to 1), call("readTouchOnlyControl").value)
        call("writeTouchSleep", mapOf("appType" to 1, "minutes" to 3))
        // The sleep minutes are read back by readTouchOnlyControl as strength, so 3 minutes
        // overwrite the earlier 1.
        assertEquals(mapOf("appType" to 1, "strength" to 3), call("readTouchOnlyControl").value)
        ring("touch", "2")
        assertEquals(listOf<Any?>(2), dart.events("$ch/touch"))
    }

    @Test
    fun tasbihTargetCountsAndReset() {
        connected()
        dart.listen("$ch/tasbih")
        assertEquals(true, call("writeTasbihTarget", mapOf("target" to 500, "enabled" to true)).value)
        assertEquals(mapOf("target" to 500, "enabled" to true), call("readTasbihTarget").value)
        ring("tasbih", "33")
        // One ring notify of 33 gives exactly one tasbihNotify event, and day offset 0 then totals
        // 33.
        assertEquals(33, events("tasbih", "tasbihNotify").single()["count"])
        assertEquals(33, (call("readTasbihToday", mapOf("dayOffset" to 0)).value as Map<*, *>)["total"])
        assertEquals(true, call("resetTasbih").value)
        // After the idle, the reset has reached the ring, and the total reads 0.
        dart.idle(200)
        assertEquals(0, (call("readTasbihToday", mapOf("dayOffset" to 0)).value as Map<*, *>)["total"])
    }

    @Test
    fun todaySteps() {
        connected()
        assertEquals(mapOf("steps" to 6234, "runSteps" to 1200, "calories" to 215, "distance" to 4380, "activeSeconds" to 2460),
            call("readTodaySteps").value)
    }
}
