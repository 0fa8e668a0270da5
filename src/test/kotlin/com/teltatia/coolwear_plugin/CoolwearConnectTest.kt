/*
 * Drives the coolwear_plugin method channel through the Dart host helper against a CoolwearWatch,
 * checking both the events sent back on the scan, connection and health channels and the commands
 * the watch receives. launch() starts the host and the watch, subscribes to the event channels and
 * usually calls initSdk. connect() waits until a connect has run through to its deviceInfo state.
 * Events pile up in dart.events lists, so tests clear them when only later events matter.
 */
package com.teltatia.coolwear_plugin

import android.bluetooth.BluetoothManager
import ce.com.cenewbluesdk.proxy.K6Protocol
import com.teltatia.devices.coolwear.CoolwearWatch
import com.teltatia.host.Dart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.TimeZone
import kotlin.math.abs

/** The SDK-life, link and info jobs of coolwear_plugin, against the watch stand-in. */
@RunWith(RobolectricTestRunner::class)
class CoolwearConnectTest {
    /**
     * Method-channel name; each event channel is this name plus a suffix.
     */
    private val ch = "coolwear_plugin"
    private lateinit var dart: Dart

    /**
     * The watch is started on the host's app and the channels are listened to before initSdk, so
     * no early event is missed; init = false lets a test call methods before initSdk.
     */
    private fun launch(init: Boolean = true): Dart {
        dart = Dart.launch()
        CoolwearWatch.start(dart.app)
        listOf("scan", "connection", "health").forEach { dart.listen("$ch/$it") }
        if (init) dart.call(ch, "initSdk")
        return dart
    }

    private fun states() = dart.events("$ch/connection").map { (it as Map<*, *>)["state"] }

    /**
     * Asserts the call succeeded, then waits for deviceInfo, the last state a connect reports in
     * these tests.
     */
    private fun connect(method: String = "connect") {
        assertNull(dart.call(ch, method, mapOf("mac" to CoolwearWatch.mac)).error)
        assertTrue(dart.until(2_000) { "deviceInfo" in states() })
    }

    private fun health(type: String) = dart.events("$ch/health").map { it as Map<*, *> }.filter { it["type"] == type }

    @Test
    fun initSdkRegistersTheListenersOnce() {
        // Before initSdk a connect yields no connection state at all.
        launch(init = false)
        dart.call(ch, "connect", mapOf("mac" to CoolwearWatch.mac))
        dart.idle(300)
        assertEquals(emptyList<Any?>(), states())
        assertNull(dart.call(ch, "initSdk").error)
        // A second initSdk still gives one set of four states, not doubled events.
        dart.call(ch, "initSdk")
        connect()
        assertEquals(listOf("connecting", "connected", "capabilities", "deviceInfo"), states())
    }

    @Test
    fun scanReportsTheWatchUntilStopped() {
        launch()
        dart.call(ch, "startScan")
        assertEquals(listOf(mapOf("name" to "CW Watch 01", "mac" to CoolwearWatch.mac, "rssi" to -58)), dart.events("$ch/scan"))
        dart.call(ch, "stopScan")
        val scanner = dart.app.getSystemService(BluetoothManager::class.java)!!.adapter.bluetoothLeScanner
        // After stopScan no scan callback stays registered with the shadow scanner.
        assertTrue(shadowOf(scanner).scanCallbacks.isEmpty())
    }

    @Test
    fun connectBringsCapabilitiesDeviceInfoAndBattery() {
        launch()
        assertEquals(false, dart.call(ch, "isConnected").value)
        connect()
        assertEquals(listOf("connecting", "connected", "capabilities", "deviceInfo"), states())
        val caps = dart.events("$ch/connection").map { it as Map<*, *> }.first { it["state"] == "capabilities" }["capabilities"] as Map<*, *>
        assertEquals(true, caps["hasBloodPressure"])
        assertEquals(false, caps["hasECG"])
        assertEquals(true, dart.call(ch, "isConnected").value)
        assertTrue(dart.until(1_000) { health("battery").isNotEmpty() })
        // After a connect the watch first gets pairing finished, then device info, then a sync.
        assertEquals(listOf(K6Protocol.PAIR_FINISH, K6Protocol.DEV_INFO, K6Protocol.SYNC_INFO),
            CoolwearWatch.received.map { it.first }.take(3))
    }

    @Test
    fun connectSendsTheProfileInsteadOfASyncToCustomer779Firmware() {
        val seed = File.createTempFile("seed", ".properties")
        // Copies the default seed with the customer changed from 101 to 779; the property is
        // cleared in finally so other tests read the default.
        seed.writeText(File("stubs/devices/coolwear/seed.properties").readText().replace("customer=101", "customer=779"))
        System.setProperty("coolwear.seed", seed.path)
        try {
            launch()
            connect()
        } finally {
            System.clearProperty("coolwear.seed")
        }
        assertEquals("779_1.4.2", dart.events("$ch/connection").map { it as Map<*, *> }.last()["version"])
        // Idling first lets any late command arrive, so the exact list shows the profile was sent
        // and no sync was.
        dart.idle(200)
        assertEquals(listOf(K6Protocol.PAIR_FINISH, K6Protocol.DEV_INFO, K6Protocol.USER_INFO), CoolwearWatch.received.map { it.first })
    }

    @Test
    fun connectDirectKeepsTheScanRunning() {
        launch()
        dart.call(ch, "startScan")
        connect("connectDirect")
        val scanner = dart.app.getSystemService(BluetoothManager::class.java)!!.adapter.bluetoothLeScanner
        // connectDirect leaves the running scan's one callback in place.
        assertEquals(1, shadowOf(scanner).scanCallbacks.size)
        assertEquals(true, dart.call(ch, "isConnected").value)
    }

    @Test
    fun connectOnALiveLinkEndsItAndSyncsAsAFirstConnect() {
        launch()
        connect()
        assertTrue(dart.until(1_000) { health("battery").isNotEmpty() })
        // Cleared so the next list holds only the second connect's states.
        dart.events("$ch/connection").clear()
        dart.events("$ch/health").clear()
        connect("connectDirect")
        // Connecting over a live link first reports disconnected, then runs the whole connect
        // again, battery included.
        assertEquals(listOf("disconnected", "connecting", "connected", "capabilities", "deviceInfo"), states())
        assertTrue(dart.until(1_000) { health("battery").isNotEmpty() })
    }

    @Test
    fun disconnectDropsTheLinkAndForgetsTheWatch() {
        launch()
        connect()
        assertNull(dart.call(ch, "disconnect").error)
        assertEquals("disconnected", states().last())
        assertEquals(false, dart.call(ch, "isConnected").value)
        // reConnect returns false because disconnect forgot the bound watch.
        assertEquals(false, dart.call(ch, "reConnect").value)
    }

    @Test
    fun reConnectReturnsToTheBoundWatchAfterADrop() {
        launch()
        connect()
        // The watch ends the link on its own side, unlike disconnect, so the plugin still knows
        // the watch to return to.
        CoolwearWatch.drop()
        assertTrue(dart.until(1_000) { states().last() == "disconnected" })
        assertEquals(false, dart.call(ch, "isConnected").value)
        assertEquals(true, dart.call(ch, "reConnect").value)
        assertTrue(dart.until(2_000) { states().last() == "deviceInfo" })
        assertEquals(true, dart.call(ch, "isConnected").value)
    }

    @Test
    fun requestDeviceInfoReportsTheFirmware() {
        launch()
        connect()
        dart.events("$ch/connection").clear()
        dart.call(ch, "requestDeviceInfo")
        assertTrue(dart.until(1_000) { states().isNotEmpty() })
        // The version string has the form customer_version, and 101 is the default seed's
        // customer.
        assertEquals(mapOf("state" to "deviceInfo", "version" to "101_1.4.2"), dart.events("$ch/connection")[0])
    }

    @Test
    fun requestBatteryReportsTheWatchBatteryAndGetBatteryAnswersNull() {
        launch()
        connect()
        CoolwearWatch.battery = 41
        CoolwearWatch.charging = true
        assertNull(dart.call(ch, "requestBattery").value)
        // The first battery event came from the connect; the second carries the new level, with
        // charging sent as 1.
        assertTrue(dart.until(1_000) { health("battery").size == 2 })
        assertEquals(mapOf("battery" to 41, "charging" to 1), health("battery")[1]["values"])
        val before = dart.events("$ch/health").size
        // getBattery returns null and posts no health event within 300 ms.
        assertNull(dart.call(ch, "getBattery").value)
        dart.idle(300)
        assertEquals(before, dart.events("$ch/health").size)
    }

    @Test
    fun getCapabilitiesIsNullUntilTheWatchReportsThem() {
        launch()
        assertNull(dart.call(ch, "getCapabilities").value)
        connect()
        val caps = dart.call(ch, "getCapabilities").value as Map<*, *>
        // The map holds 24 flags, of which exactly the nine listed are true.
        assertEquals(24, caps.size)
        assertEquals(listOf("hasBloodOxygen", "hasBloodPressure", "hasHR24H", "hasHRV", "hasHeartRate", "hasO2AutoSwitch",
            "hasPhotoWatchface", "hasSleep", "hasTemperature"), caps.filterValues { it == true }.keys.map { "$it" }.sorted())
    }

    @Test
    fun syncTimeSetsTheWatchClock() {
        launch()
        connect()
        CoolwearWatch.setClock(0)
        dart.call(ch, "syncTime")
        dart.idle(100)
        val now = System.currentTimeMillis()
        // The watch clock holds local time in seconds, so it is compared with now plus the zone
        // offset, divided by 1000, allowing 2 s.
        assertTrue(abs(CoolwearWatch.clock() - (now + TimeZone.getDefault().getOffset(now)) / 1000) <= 2)
    }
}
