package com.teltatia.qring_plugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner

/** History sync, the health buffer and the workout history, from what the ring stand-in keeps. */
@RunWith(RobolectricTestRunner::class)
class QRingHistoryTest : QRingCase() {
    /**
     * Gathers the records of every sync event with this name into one list, whatever number of
     * events carried them.
     */
    private fun records(event: String) = events("sync", event).flatMap { it["records"] as List<*> }.map { it as Map<*, *> }

    @Test
    fun syncAllHistoryEmitsEachTypeAndFinishes() {
        connected()
        dart.listen("$ch/sync")
        assertEquals(true, call("syncAllHistory", mapOf("days" to 2)).value)
        // A second request while the first sync still runs is refused with false.
        assertEquals(false, call("syncAllHistory", mapOf("days" to 2)).value)
        assertTrue(dart.until(100_000) { events("sync", "finished").isNotEmpty() })
        // Exactly one phase1 event is sent during the whole sync.
        assertEquals(1, events("sync", "phase1").size)
        val finished = events("sync", "finished").single()
        assertEquals("normal", finished["reason"])
        for (type in listOf("steps", "sleep", "heartRate", "bloodOxygen", "hrv", "stress", "bloodPressure", "temperature")) {
            assertTrue(type, records(type).isNotEmpty())
        }
        // The night's total of 410 equals deep 150 + light 180 + rem 70 + awake 10. The 30-minute
        // nap is 10 + 20.
        val night = records("sleep").first { it["total"] == 410 }
        assertEquals(listOf(150, 180, 70, 10), listOf(night["deep"], night["light"], night["rem"], night["awake"]))
        val nap = records("sleep").first { it["total"] == 30 }
        assertEquals(listOf(10, 20), listOf(nap["deep"], nap["light"]))
        assertTrue(records("bloodPressure").all { it["sbp"] == 118 && it["dbp"] == 76 })
        assertTrue(records("temperature").all { (it["value"] as Double) in 36.5..36.7 })
        val summary = finished["result"] as Map<*, *>
        // The summary counts two sleep records (the night and the nap). Its bp count must match
        // the blood-pressure records actually emitted.
        assertEquals(2, summary["sleep"])
        assertEquals(records("bloodPressure").size, summary["bp"])
    }

    @Test
    fun syncEndsEarlyWhenTheRingSendsNoLargeData() {
        val seed = File.createTempFile("qring", ".properties")
        seed.writeText(File("stubs/devices/qring/seed.properties").readText().replace("largeData=on", "largeData=off"))
        System.setProperty("qring.seed", seed.path)
        try {
            connected()
        } finally {
            // Cleared right after connecting, so that later tests in the process read the default
            // seed again.
            System.clearProperty("qring.seed")
        }
        dart.listen("$ch/sync")
        assertEquals(true, call("syncAllHistory", mapOf("days" to 1)).value)
        assertTrue(dart.until(100_000) { events("sync", "finished").isNotEmpty() })
        assertEquals("large_data_silent", events("sync", "finished").single()["reason"])
        // With no large data the sync ends for that reason, and no sleep records come.
        assertTrue(records("sleep").isEmpty())
    }

    @Test
    fun healthBufferDrainsMeasurementsOnce() {
        connected()
        dart.listen("$ch/health")
        // The first drain empties whatever the connection left in the buffer, so only the SpO2
        // reading is counted next.
        call("drainHealthBuffer")
        call("manualMeasureSpO2")
        assertTrue(dart.until(3_000) { events("health", "bloodOxygen").isNotEmpty() })
        val drained = call("drainHealthBuffer").value as Map<*, *>
        assertEquals(97, ((drained["bloodOxygen"] as List<*>).single() as Map<*, *>)["bloodOxygen"])
        // The drain removes what it returns: a second drain right after gives an empty map.
        assertEquals(emptyMap<Any, Any>(), call("drainHealthBuffer").value)
    }

    @Test
    fun sportHistoryReadsTheRingsWorkouts() {
        connected()
        val w = (call("readSportHistory").value as List<*>).single() as Map<*, *>
        // The ring keeps exactly one workout; its eight fields must read back in this order with
        // these values.
        assertEquals(listOf(4, 1800, 4200, 310, 128, 95, 161, 5200),
            listOf(w["type"], w["duration"], w["distance"], w["calories"], w["avgHr"], w["minHr"], w["maxHr"], w["steps"]))
    }
}
