/*
 * Runs the plugin's pure helpers with fixed inputs and asserts exact outputs, so these rules are
 * checked without a device, channel or clock. The cases cover the auto-pressure tick decision, the
 * health buffer, temperature intervals and series, and phase timeouts.
 */
package com.teltatia.qring_plugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the measurement and sync jobs rest on (the plugin's pure helpers). */
class QRingRulesTest {
    @Test
    fun autoPressureTickDecidesInOrder() {
        // Not connected wins even while syncing. The checks therefore run in this order:
        // connection, then sync, then an active measurement.
        assertEquals("skip_disconnected", autoPressureTickAction(false, true, true))
        assertEquals("defer_syncing", autoPressureTickAction(true, true, true))
        // The boundary belongs to send: a value one below MEASURE_STALE_MS defers, and exactly
        // MEASURE_STALE_MS sends.
        assertEquals("defer_measure_active", autoPressureTickAction(true, false, true, MEASURE_STALE_MS - 1))
        assertEquals("send", autoPressureTickAction(true, false, true, MEASURE_STALE_MS))
    }

    @Test
    fun healthBufferKeepsRecentEntriesUpToItsCapAndDrainsOnce() {
        val buffer = mutableListOf<HealthBufferEntry>()
        // now is ten retention periods in, so an entry stamped one ms beyond the retention window
        // still has a positive time.
        val now = 10 * HEALTH_BUFFER_RETENTION_MS
        // That entry is already too old when it is added, so add discards it instead of storing
        // it.
        healthBufferAdd(buffer, HealthBufferEntry("hrv", mapOf("hrv" to 40), now - HEALTH_BUFFER_RETENTION_MS - 1), now)
        assertTrue(buffer.isEmpty())
        // The loop adds cap + 2 heart-rate entries with values 0 up to cap + 1.
        repeat(HEALTH_BUFFER_MAX_PER_TYPE + 2) { healthBufferAdd(buffer, HealthBufferEntry("heartRate", mapOf("heartRate" to it), now), now) }
        assertEquals(HEALTH_BUFFER_MAX_PER_TYPE, buffer.size)
        val drained = healthBufferDrain(buffer)
        // The first drained record has value 2, so the two oldest entries (0 and 1) were evicted.
        // The drain also adds the entry's time under "time".
        assertEquals(mapOf<String, Any>("heartRate" to 2, "time" to now), drained.getValue("heartRate").first())
        // A second drain finds nothing, so draining empties the buffer.
        assertTrue(healthBufferDrain(buffer).isEmpty())
    }

    @Test
    fun temperatureIntervalsSnapToTheWireGrid() {
        // With the flag false, 30 comes back as 99. With true, 25 snaps down to 20, 1 rises to 5
        // and 500 is held at 60.
        assertEquals(99, normalizeTempIntervalMin(30, false))
        assertEquals(20, normalizeTempIntervalMin(25, true))
        assertEquals(5, normalizeTempIntervalMin(1, true))
        assertEquals(60, normalizeTempIntervalMin(500, true))
    }

    @Test
    fun temperatureSeriesDropsNoReadingsAndLaterSlots() {
        // Four readings at a 30-minute step with nowMinute 60 give a single record, timed at
        // baseMs with the value rounded to one decimal.
        val records = temperatureSeriesToRecords(0, 30, floatArrayOf(36.47f, 20.0f, 0f, 36.5f), nowMinute = 60, baseMs = 1_000L)
        assertEquals(listOf(mapOf("time" to 1_000L, "value" to 36.5)), records)
        // Changing only the first argument from 0 to 1 keeps two records instead of one.
        assertEquals(2, temperatureSeriesToRecords(1, 30, floatArrayOf(36.47f, 20.0f, 0f, 36.5f), 60, 0L).size)
    }

    @Test
    fun phaseTimeoutShrinksToTheSyncDeadline() {
        // Far from the deadline the phase keeps its full 6000 ms. At 7500 of a 10000 deadline only
        // 2500 remains. Past the deadline the result is 0, never negative.
        assertEquals(6_000L, effectivePhaseTimeoutMs(6_000L, 100_000L, 0L))
        assertEquals(2_500L, effectivePhaseTimeoutMs(6_000L, 10_000L, 7_500L))
        assertEquals(0L, effectivePhaseTimeoutMs(6_000L, 10_000L, 10_010L))
    }
}
