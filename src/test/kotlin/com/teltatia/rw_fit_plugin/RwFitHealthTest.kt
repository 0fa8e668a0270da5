/*
 * Covers how ring data reaches the app: realtime readings on the health channel, and history and
 * tasbih counts on the sync channel. Each test starts connected. syncEvents reads sync events as
 * maps, and seconds turns a local date-time into epoch seconds in the JVM's default zone, which is
 * how the expected record times are built. The history tests check event order, record contents,
 * and that the ring's history is emptied once delivered, even when a transfer is cut short.
 */
package com.teltatia.rw_fit_plugin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothStatusCodes
import android.os.Looper
import com.example.blesdk.service.SyncJLDataService
import com.teltatia.devices.rwfit.RwFitRing
import com.teltatia.host.Dart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class RwFitHealthTest {
    lateinit var dart: Dart

    @Before
    fun setUp() {
        dart = launchWithRing()
        dart.connectRing()
    }

    private fun syncEvents() = dart.events("$CH/sync").map { it as Map<*, *> }

    /**
     * The expected times use the default zone, so they match the plugin only if it converts ring
     * times in the same zone.
     */
    private fun seconds(t: String) = LocalDateTime.parse(t).atZone(ZoneId.systemDefault()).toEpochSecond()

    @Test
    fun realtimeMeasurementsArriveAsHealthEvents() {
        // Each realtime key maps to its event type and values; blood sugar arrives as a Float.
        val expected = listOf(
            "hr" to ("heartRate" to mapOf("hr" to 76)), "bo" to ("bloodOxygen" to mapOf("bo" to 97)),
            "bp" to ("bloodPressure" to mapOf("sbp" to 121, "dbp" to 79)), "hrv" to ("hrv" to mapOf("hrv" to 48)),
            "stress" to ("stress" to mapOf("stress" to 31)), "bs" to ("bloodSugar" to mapOf("bs" to 5.8f)),
        )
        for ((key, event) in expected) {
            // Clearing before each key lets single() see only this measurement's event.
            dart.events("$CH/health").clear()
            assertNull(dart.call(CH, "startRealtime", mapOf("key" to key)).error)
            dart.until(1_000) { dart.events("$CH/health").isNotEmpty() }
            val got = dart.events("$CH/health").single() as Map<*, *>
            assertEquals(key, event, got["type"] to got["values"])
            assertNull(dart.call(CH, "stopRealtime", mapOf("key" to key)).error)
            dart.idle(50)
            // The last 0x609 command the ring took carries 0, so stopping any of these keys turns
            // the measurement off through that same command.
            assertEquals(0, RwFitRing.received.last { it.first == 0x609 }.second)
        }
        // A tasbih count of 5 from the ring arrives as a realtime muslim_count event on the sync
        // channel.
        RwFitRing.command(listOf("rwfit", "tasbih", "5"))
        dart.until(1_000) { syncEvents().isNotEmpty() }
        val beads = syncEvents().single()
        assertEquals(listOf("muslim_count", 5, true), listOf(beads["event"], beads["total"], beads["realtime"]))
    }

    @Test
    fun allHistoryArrivesByTypeThenFinishes() {
        assertNull(dart.call(CH, "syncAllHistory").error)
        dart.until(5_000) { syncEvents().any { it["event"] == "finished" } }
        val events = syncEvents()
        assertEquals(listOf("steps", "sleep", "heartRate", "hrv", "bloodOxygen", "bloodPressure", "stress", "bloodSugar",
            "muslim_count", "steps", "progress", "finished"), events.map { it["event"] })
        // associateBy keeps the last event for each name, so the first steps event is fetched
        // separately with first.
        val byType = events.associateBy { it["event"] }
        assertEquals(listOf(mapOf<String, Any>("time" to seconds("2026-12-15T08:00"), "hr" to 72), mapOf<String, Any>("time" to seconds("2026-12-15T10:00"), "hr" to 75),
            mapOf<String, Any>("time" to seconds("2026-12-16T07:00"), "hr" to 64), mapOf<String, Any>("time" to seconds("2026-12-16T08:00"), "hr" to 70)),
            byType["heartRate"]!!["records"])
        val sleep = (byType["sleep"]!!["records"] as List<*>).single() as Map<*, *>
        assertEquals(seconds("2026-12-15T23:00") to 450L, sleep["asleepTime"] to sleep["totalSleepMin"])
        // The segment lengths add up to the total: 40 + 90 + 110 + 210 = 450 minutes.
        assertEquals(listOf(40 to 1, 90 to 2, 110 to 1, 210 to 3), (sleep["segments"] as List<*>).map { (it as Map<*, *>)["durationMin"] to it["type"] })
        assertEquals(listOf(mapOf<String, Any>("time" to seconds("2026-12-16T09:00"), "sbp" to 118, "dbp" to 77)), byType["bloodPressure"]!!["records"])
        assertEquals(listOf(28, 35), (byType["stress"]!!["records"] as List<*>).map { (it as Map<*, *>)["stress"] })
        assertEquals(6.1f, ((byType["bloodSugar"]!!["records"] as List<*>).single() as Map<*, *>)["bs"])
        // There are 24 hourly slots, with counts only at 8 and 9; 33 + 66 = 99, the same total
        // readTasbihData returns.
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 0, 0, 33, 66) + List(14) { 0 }, byType["muslim_count"]!!["hourly"])
        val today = (events.first { it["event"] == "steps" }["records"] as List<*>).single()
        assertEquals(mapOf<String, Any>("time" to seconds("2026-12-16T00:00"), "steps" to 3000, "calories" to 150, "distance" to 2), today)
        // The second steps event carries a different record from today's.
        assertEquals(listOf(2000 to 75), (events.last { it["event"] == "steps" }["records"] as List<*>).map { (it as Map<*, *>)["steps"] to it["calories"] })
        // Only 0x51A keeps entries after delivery; every other history key on the ring is empty.
        assertTrue("the ring's history is deleted once delivered", RwFitRing.history.filterKeys { it != 0x51A }.values.all { it.isEmpty() })
        dart.events("$CH/sync").clear()
        assertNull(dart.call(CH, "syncAllHistory").error)
        dart.until(5_000) { syncEvents().any { it["event"] == "finished" } }
        // A second full sync still delivers the same first steps record as the first sync.
        assertEquals(today, (syncEvents().first { it["event"] == "steps" }["records"] as List<*>).single())
    }

    @Test
    fun aTransferCutShortLeavesNothingForTheNextSync() {
        // The shadow of the last GATT opened to the ring, used below to make writes fail.
        val gatt = shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RwFitRing.mac)).bluetoothGatts.last())
        // Starts a history sync directly on the SDK service rather than through the plugin
        // channel.
        SyncJLDataService.service.syncRingHealthData()
        // The ring has sent the first of its two heart-rate packets; then the link stops taking writes.
        while (RwFitRing.received.none { it == 0x503 to 0x10 }) shadowOf(Looper.getMainLooper()).runOneTask()
        // Writes fail from here until the next SUCCESS, which cuts the transfer short.
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN)
        dart.idle(100)
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS)
        assertNull(dart.call(CH, "syncAllHistory").error)
        dart.until(5_000) { syncEvents().any { it["event"] == "finished" } }
        // The full sync after the cut finishes and delivers today's steps record unchanged.
        assertEquals(mapOf<String, Any>("time" to seconds("2026-12-16T00:00"), "steps" to 3000, "calories" to 150, "distance" to 2),
            (syncEvents().first { it["event"] == "steps" }["records"] as List<*>).single())
    }

    @Test
    fun snapshotSyncFinishesOnceAndLaterSyncsStreamOnce() {
        assertNull(dart.call(CH, "syncSnapshot").error)
        dart.until(5_000) { syncEvents().any { it["event"] == "finished" } }
        dart.idle(500)
        // A snapshot covers four data types only. The idle after finished shows no further events
        // arrive.
        assertEquals(listOf("steps", "sleep", "heartRate", "bloodOxygen", "progress", "finished"), syncEvents().map { it["event"] })

        dart.events("$CH/sync").clear()
        // readTasbihData gets a 10000 ms wait; its total is 99.
        assertEquals(99, (dart.call(CH, "readTasbihData", maxMs = 10_000).value as Map<*, *>)["total"])
        dart.idle(500)
        // The read also emits exactly one muslim_count sync event.
        assertEquals(listOf("muslim_count"), syncEvents().map { it["event"] })
        dart.events("$CH/sync").clear()
        RwFitRing.history.remove(0x517)
        assertNull(dart.call(CH, "syncAllHistory").error)
        dart.until(5_000) { syncEvents().any { it["event"] == "finished" } }
        // With the ring's 0x517 history removed, a full sync reports muslim_count exactly once.
        assertEquals(1, syncEvents().count { it["event"] == "muslim_count" })
    }

    @Test
    fun tasbihCountGoalAndSwitch() {
        val read = dart.call(CH, "readTasbihData", maxMs = 10_000).value as Map<*, *>
        // The timestamp is in milliseconds, that is, seconds times 1000.
        assertEquals(listOf<Any>(99, seconds("2026-12-16T00:00") * 1000), listOf(read["total"], read["timestamp"]))
        // The sync event sent by the read carries the same hourly list the read returns.
        assertEquals(read["hourly"], syncEvents().single()["hourly"])
        assertEquals(1000, dart.call(CH, "readTasbihGoal").value)
        // A goal of 70000 is still answered true.
        assertEquals(true, dart.call(CH, "writeTasbihGoal", mapOf("target" to 70000)).value)
        // The ring holds 65000, not the 70000 asked for.
        assertEquals(65000, RwFitRing.tasbihGoal)
        assertEquals(65000, dart.call(CH, "readTasbihGoal").value)
        assertEquals(true, dart.call(CH, "resetTasbih").value)
        assertEquals(0, RwFitRing.tasbihCount)
        assertEquals(true, dart.call(CH, "setTasbihEnabled", mapOf("enabled" to true)).value)
        // The switch is stored as the single byte 1 under 0x278.
        assertArrayEquals(bytes(1), RwFitRing.settings[0x278])
    }
}
