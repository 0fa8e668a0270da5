package com.teltatia.rw_fit_plugin

import com.teltatia.devices.rwfit.RwFitRing
import com.teltatia.host.Dart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

const val CH = "rw_fit_plugin"

/** The app with the ring advertising, the SDK initialised and the event channels listened to. */
fun launchWithRing(): Dart {
    val dart = Dart.launch()
    RwFitRing.start(dart.app)
    for (c in listOf("scan", "connection", "health", "sync", "photo", "sport")) dart.listen("$CH/$c")
    assertNull(dart.call(CH, "initSdk").error)
    return dart
}

fun Dart.state(i: Int = -1): Map<*, *>? = events("$CH/connection").let { if (i < 0) it.lastOrNull() else it.getOrNull(i) } as Map<*, *>?

fun Dart.connectRing(): Map<*, *> {
    assertNull(call(CH, "connectDirect", mapOf("mac" to RwFitRing.mac, "name" to "R1")).error)
    until(3_000) { state()?.get("state") == "connected" }
    return state()!!
}

@RunWith(RobolectricTestRunner::class)
class RwFitConnectTest {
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
        assertNull(dart.call(CH, "startScan", mapOf<String, Any>()).error)
        dart.until(1_000) { dart.events("$CH/scan").isNotEmpty() }
        val found = dart.events("$CH/scan").single() as Map<*, *>
        assertEquals(mapOf("name" to "RW Ring R1", "mac" to RwFitRing.mac, "rssi" to -58), found)
        assertNull(dart.call(CH, "stopScan").error)

        assertNull(dart.call(CH, "connect", mapOf("mac" to RwFitRing.mac)).error)
        dart.until(3_000) { dart.state()?.get("state") == "connected" }
        assertEquals("connecting", dart.state(0)?.get("state"))
        val connected = dart.state()!!
        assertEquals("connected", connected["state"])
        assertEquals("RW Ring R1", connected["name"])
        assertEquals(true, dart.call(CH, "isConnected").value)
    }
}
