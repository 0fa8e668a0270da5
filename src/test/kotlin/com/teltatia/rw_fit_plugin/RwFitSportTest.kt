/*
 * Drives the rw_fit plugin's workout methods through the Dart test host, with a connected
 * RwFitRing. It checks the method results, the events on the sport channel and the bytes the ring
 * keeps under setting 0x274. setUp launches with the ring and connects it before each test, so
 * every call here runs over a live link. One test controls a workout from start to stop; the other
 * reads the ring's stored history twice.
 */
package com.teltatia.rw_fit_plugin

import com.teltatia.devices.rwfit.RwFitRing
import com.teltatia.host.Dart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class RwFitSportTest {
    lateinit var dart: Dart

    @Before
    fun setUp() {
        dart = launchWithRing()
        dart.connectRing()
    }

    /**
     * Re-reads the channel's events on each call, so callers see what has arrived so far.
     */
    private fun sport() = dart.events("$CH/sport").map { it as Map<*, *> }

    @Test
    fun aWorkoutIsControlledAndItsDataStreamed() {
        assertEquals(mapOf("code" to null, "status" to null), dart.call(CH, "readSportState").value)
        assertEquals(true, dart.call(CH, "sportStart", mapOf("code" to 9)).value)
        assertArrayEquals(bytes(1), RwFitRing.settings[0x274])
        assertEquals(mapOf("code" to 9, "status" to 1), dart.call(CH, "readSportState").value)
        RwFitRing.command(listOf("rwfit", "sport", "500", "112"))
        // The first event is the state event from start; the second is the data event produced by
        // the ring command.
        dart.until(1_000) { sport().size == 2 }
        assertEquals(mapOf("kind" to "data", "time" to 600, "hr" to 112, "steps" to 500, "calories" to 25, "distance" to 3500), sport()[1])
        assertEquals(true, dart.call(CH, "sportPause", mapOf("code" to 9)).value)
        assertEquals(true, dart.call(CH, "sportContinue", mapOf("code" to 9)).value)
        assertEquals(true, dart.call(CH, "sportStop", mapOf("code" to 9)).value)
        // Gives the stop's state event and the settings write time to arrive before the checks
        // below.
        dart.idle(100)
        assertArrayEquals(bytes(0), RwFitRing.settings[0x274])
        // Statuses follow the call order: start gives 1, pause 3, continue 2 and stop 4.
        assertEquals(listOf(1, 3, 2, 4), sport().filter { it["kind"] == "state" }.map { it["status"] })
        assertEquals("INVALID_ARGS", dart.call(CH, "sportStart", mapOf("code" to 999)).error)
    }

    @Test
    fun workoutHistoryComesFromTheRing() {
        val start = LocalDateTime.parse("2026-12-15T07:00").atZone(ZoneId.systemDefault()).toEpochSecond()
        val record = (dart.call(CH, "readSportHistory", maxMs = 10_000).value as List<*>).single() as Map<*, *>
        assertEquals(listOf(start, start + 1800, 1800, 5, 4200L, 3100L, 210L, 128, 151, 97, 4, "88,120,140,131"),
            listOf("startTime", "endTime", "exerciseTime", "workModel", "step", "distance", "calorie", "averageHr", "maxHr",
                "minHr", "hrCount", "newSportHrs").map { record[it] })
        // A second read of the same history answers sport_failed instead of the same record again.
        val empty = dart.call(CH, "readSportHistory", maxMs = 10_000)
        assertEquals("sport_failed", empty.error)
    }
}
