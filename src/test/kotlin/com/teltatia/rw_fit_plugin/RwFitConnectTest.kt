/*
 * Covers getting RwFitRing linked over the rw_fit_plugin channel: scanning, connect and
 * connectDirect, disconnects, bonding, and the first reads made before and after a link.
 * launchWithRing gives each test a new Dart host with the ring started, the six event channels
 * listened to and initSdk done. connectRing then waits for the connection channel to report
 * connected. The state extension reads connection events in arrival order, so a test can check
 * both the first state and the latest one. The other RwFit test classes reuse CH and these
 * helpers.
 */
package com.teltatia.rw_fit_plugin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import com.teltatia.devices.rwfit.RwFitRing
import com.teltatia.host.Dart
import com.teltatia.teltatia.AppEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import java.time.LocalDateTime
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The method channel name; each event channel is named CH/<name> under it.
 */
const val CH = "rw_fit_plugin"

/** The app with the ring advertising, the SDK initialised and the event channels listened to. */
fun launchWithRing(): Dart {
    val dart = Dart.launch()
    RwFitRing.start(dart.app)
    // The channels are listened to before initSdk, so events from initialisation onward are
    // recorded.
    for (c in listOf("scan", "connection", "health", "sync", "photo", "sport")) dart.listen("$CH/$c")
    assertNull(dart.call(CH, "initSdk").error)
    return dart
}

/**
 * With no index it returns the latest connection event; with an index it returns that event, or
 * null when fewer have arrived. A non-map event fails the cast.
 */
fun Dart.state(i: Int = -1): Map<*, *>? = events("$CH/connection").let { if (i < 0) it.lastOrNull() else it.getOrNull(i) } as Map<*, *>?

fun Dart.connectRing(): Map<*, *> {
    // Sends the ring's mac with the name R1, then waits up to 3000 ms for the state connected.
    assertNull(call(CH, "connectDirect", mapOf("mac" to RwFitRing.mac, "name" to "R1")).error)
    until(3_000) { state()?.get("state") == "connected" }
    // Returns the connected event itself, which also carries the ring's name and capabilities.
    return state()!!
}

@RunWith(RobolectricTestRunner::class)
class RwFitConnectTest {
    /**
     * Each test gets a fresh host from setUp.
     */
    lateinit var dart: Dart

    @Before
    fun setUp() {
        dart = launchWithRing()
    }

    @Test
    fun sdkVersionIsTheSdks() {
        assertEquals("RW_SDK_V2.0.0_20260327", dart.call(CH, "getSdkVersion").value)
    }

    @Test
    fun scanFindsTheRingAndConnectsToIt() {
        // The filter "rw ring" matches the advertised name "RW Ring R1", so name matching ignores
        // case.
        assertNull(dart.call(CH, "startScan", mapOf("filterName" to "rw ring")).error)
        dart.until(1_000) { dart.events("$CH/scan").isNotEmpty() }
        // single requires exactly one scan report, so the ring is not reported twice.
        val found = dart.events("$CH/scan").single() as Map<*, *>
        assertEquals(mapOf("name" to "RW Ring R1", "mac" to RwFitRing.mac, "rssi" to -58), found)
        assertNull(dart.call(CH, "stopScan").error)

        assertNull(dart.call(CH, "connect", mapOf("mac" to RwFitRing.mac)).error)
        dart.until(3_000) { dart.state()?.get("state") == "connected" }
        // The first connection event is connecting and the last is connected.
        assertEquals("connecting", dart.state(0)?.get("state"))
        val connected = dart.state()!!
        assertEquals("connected", connected["state"])
        assertEquals("RW Ring R1", connected["name"])
        assertEquals(true, dart.call(CH, "isConnected").value)

        // Bonded and already connected: the scan reports it at once.
        RwFitRing.command(listOf("rwfit", "bond", "ok"))
        // Adds the ring to the shadow BluetoothManager as a connected GATT device.
        shadowOf(dart.app.getSystemService(BluetoothManager::class.java)).addDevice(BluetoothProfile.GATT,
            BluetoothProfile.STATE_CONNECTED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RwFitRing.mac))
        // Clearing drops the first scan's report, so only the new scan is counted.
        dart.events("$CH/scan").clear()
        assertNull(dart.call(CH, "startScan").error)
        // There is no until before this read, so the report must already be there when startScan
        // returns.
        assertEquals(listOf(RwFitRing.mac), dart.events("$CH/scan").map { (it as Map<*, *>)["mac"] })
    }

    @Test
    fun scanLeavesOutOtherNames() {
        assertNull(dart.call(CH, "startScan", mapOf("filterName" to "Watch")).error)
        dart.idle(200)
        assertEquals(emptyList<Any?>(), dart.events("$CH/scan"))
    }

    @Test
    fun connectDirectRunsTheConnectSequenceAndReportsCapabilities() {
        // Before any link getCapabilities answers null rather than an error.
        assertNull(dart.call(CH, "getCapabilities").value)
        val connected = dart.connectRing()
        // received logs every command and value pair the ring takes, in order. The connect
        // sequence is exactly these four, with nothing else in between.
        assertEquals(listOf(0x302 to 0x20, 0x202 to 0x00, 0x201 to 0x00, 0x263 to 0x10), RwFitRing.received)
        assertTrue(RwFitRing.loggedIn)
        val caps = connected["capabilities"] as Map<*, *>
        for (on in listOf("isHr", "isBloodOxy", "isBloodPress", "isHrv", "isPressure", "isBloodSugar", "isAlarm",
                "isFindDevice", "isTakePhoto", "isNewSport", "isMuslimCountData", "isSupportMotoVibrationLevel")) {
            // The flag name is the assertion message, so a failure says which capability was off.
            assertEquals(on, true, caps[on])
        }
        assertEquals(false, caps["isRaiseBrightScreen"])
        // getCapabilities returns the same map that came with the connected event.
        assertEquals(caps, dart.call(CH, "getCapabilities").value)
    }

    @Test
    fun connectFailsForUnknownOrSilentRings() {
        val unknown = dart.call(CH, "connect", mapOf("mac" to "00:11:22:33:44:55"))
        // connect fails at once for a mac the scan never saw. connectDirect answers without error
        // and reports its failure later on the connection channel.
        assertEquals("DEVICE_NOT_FOUND", unknown.error)
        assertNull(dart.call(CH, "connectDirect", mapOf("mac" to "00:11:22:33:44:55")).error)
        assertEquals("connecting", dart.state()?.get("state"))
        // The failure can take a while to arrive, so the wait is up to 25000 ms; it carries the
        // reason TIMEOUT.
        dart.until(25_000) { dart.state()?.get("state") == "failed" }
        assertEquals("TIMEOUT", dart.state()?.get("reason"))
        assertEquals(false, dart.call(CH, "isConnected").value)
    }

    @Test
    fun disconnectAndALostLinkReportFailedStates() {
        dart.connectRing()
        assertNull(dart.call(CH, "disconnect").error)
        dart.until(1_000) { dart.state()?.get("state") == "failed" }
        // A requested disconnect is reported as failed with the reason MANUAL_DISCONNECT.
        assertEquals("MANUAL_DISCONNECT", dart.state()?.get("reason"))
        assertEquals(false, dart.call(CH, "isConnected").value)

        dart.connectRing()
        assertEquals(true, dart.call(CH, "isConnected").value)
        // The ring drops the link by itself; only the failed state and isConnected are checked,
        // not the reason.
        RwFitRing.command(listOf("rwfit", "drop"))
        dart.until(1_000) { dart.state()?.get("state") == "failed" }
        assertEquals(false, dart.call(CH, "isConnected").value)
    }

    @Test
    fun bondRequestsRememberADeclineUntilForced() {
        val mac = mapOf("mac" to RwFitRing.mac)
        assertEquals(false, dart.call(CH, "isBonded", mac).value)
        // The first request is accepted. Once the ring declines, a plain createBond returns false
        // until force is passed.
        assertEquals(true, dart.call(CH, "createBond", mac).value)
        RwFitRing.command(listOf("rwfit", "bond", "declined"))
        dart.idle(10)
        assertEquals(false, dart.call(CH, "createBond", mac).value)
        assertEquals(true, dart.call(CH, "createBond", mac + ("force" to true)).value)
        RwFitRing.command(listOf("rwfit", "bond", "ok"))
        dart.idle(10)
        // isBonded matches the mac regardless of case.
        assertEquals(true, dart.call(CH, "isBonded", mapOf("mac" to RwFitRing.mac.lowercase())).value)
        // Once the ring is bonded, a plain createBond returns false.
        assertEquals(false, dart.call(CH, "createBond", mac).value)
    }

    @Test
    fun firmwareVersionComesFromTheRingAndAFailedReadIsAnsweredOnce() {
        val answers = mutableListOf<Any?>()
        // Invokes the method directly with a Result that records every answer, so the test can
        // count how many times the plugin answers one call.
        AppEngine.get(dart.app).dartExecutor.invokeMethod(CH, MethodCall("getFirmwareVersion", null), object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers.add(errorCode) }
            override fun notImplemented() { answers.add("notImplemented") }
        })
        dart.until(1_000) { answers.isNotEmpty() }
        // Without a link the read fails exactly once, with the code FW_FAIL.
        assertEquals(listOf<Any?>("FW_FAIL"), answers)
        dart.connectRing()
        assertEquals("1.4.12", dart.call(CH, "getFirmwareVersion").value)
        // After the link and a successful read, the earlier call still has its single answer, so
        // the failed read is never answered a second time.
        assertEquals(listOf<Any?>("FW_FAIL"), answers)
    }

    @Test
    fun batteryComesFromTheRing() {
        val off = dart.call(CH, "getBattery")
        // Without a link getBattery fails with BATTERY_FAIL and the message "Error 7".
        assertEquals("BATTERY_FAIL" to "Error 7", off.error to off.message)
        dart.connectRing()
        assertEquals(87, dart.call(CH, "getBattery").value)
        // Changing the ring's values after connecting shows that getBatteryInfo reads them from
        // the ring at call time.
        RwFitRing.battery = 42
        RwFitRing.powerStatus = 1
        assertEquals(mapOf("percent" to 42, "powerStatus" to 1), dart.call(CH, "getBatteryInfo").value)
    }

    @Test
    fun syncTimeSetsTheRingsClock() {
        dart.connectRing()
        // Clearing the clock first lets the wait detect the new write from syncTime.
        RwFitRing.clock = null
        assertNull(dart.call(CH, "syncTime").error)
        dart.until(1_000) { RwFitRing.clock != null }
        val drift = Duration.between(RwFitRing.clock, LocalDateTime.now()).abs()
        // The ring's clock must be within 5 seconds of the host's; the message prints the clock if
        // it is not.
        assertTrue("ring clock ${RwFitRing.clock}", drift.seconds < 5)
    }
}
