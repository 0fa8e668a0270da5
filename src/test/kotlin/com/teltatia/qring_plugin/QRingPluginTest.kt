package com.teltatia.qring_plugin

import android.content.Context
import com.teltatia.devices.qring.QRingRing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The qring_plugin jobs, each through AppEngine's engine and the channels, against the ring stand-in. */
@RunWith(RobolectricTestRunner::class)
class QRingPluginTest : QRingCase() {
    @Test
    fun initSdkAndPlatformVersion() {
        launch()
        val init = dart.call(ch, "initSdk")
        assertEquals(null, init.error)
        // The reply is only checked for its "Android " prefix, so any OS version passes.
        assertTrue(dart.call(ch, "getPlatformVersion").value.toString().startsWith("Android "))
    }

    @Test
    fun scanReportsTheRing() {
        launch()
        dart.listen("$ch/scan")
        assertEquals(null, dart.call(ch, "startScan").error)
        // The scan stream is listened to before startScan, so the first report is not missed.
        assertTrue(dart.until(3_000) { dart.events("$ch/scan").isNotEmpty() })
        val found = dart.events("$ch/scan").first() as Map<*, *>
        assertEquals(QRingRing.mac, found["mac"])
        assertEquals("TT_RING_A1", found["name"])
        assertEquals(QRingRing.seedInt("rssi"), found["rssi"])
        assertEquals(null, dart.call(ch, "stopScan").error)
    }

    @Test
    fun connectDisconnectUnbind() {
        launch()
        dart.listen("$ch/connection")
        // Connect without a mac is rejected with BAD_ARGS and does not start a connection.
        assertEquals("BAD_ARGS", dart.call(ch, "connect").error)
        assertEquals(false, dart.call(ch, "isConnected").value)
        dart.call(ch, "connect", mapOf("mac" to QRingRing.mac))
        assertTrue(dart.until(5_000) { states().contains("connected") })
        // Exactly connecting then connected, with "diag" states filtered out by `states()`.
        assertEquals(listOf("connecting", "connected"), states())
        assertEquals(true, dart.call(ch, "isConnected").value)
        dart.call(ch, "disconnect")
        assertTrue(dart.until(3_000) { states().contains("disconnected") })
        assertEquals(false, dart.call(ch, "isConnected").value)
        dart.call(ch, "connect", mapOf("mac" to QRingRing.mac))
        // The second connect must produce a second "connected" on the same stream.
        assertTrue(dart.until(5_000) { states().count { it == "connected" } == 2 })
        assertEquals(null, dart.call(ch, "unbind").error)
        dart.idle(500)
        assertEquals(false, dart.call(ch, "isConnected").value)
    }

    @Test
    fun declinedBondIsRemembered() {
        connected()
        val prefs = dart.app.getSharedPreferences("qring_bond", Context.MODE_PRIVATE)
        assertEquals(false, dart.call(ch, "isBonded").value)
        QRingRing.command(listOf("qring", "bond", "decline"))
        dart.idle(0)
        // A decline pushed by the ring is stored under declined_ plus the mac.
        assertTrue(prefs.getBoolean("declined_${QRingRing.mac}", false))
        assertEquals(true, dart.call(ch, "requestBond").value)
        // The default true makes this pass only if the key is stored as false; a missing key would
        // fail.
        assertFalse(prefs.getBoolean("declined_${QRingRing.mac}", true))
        QRingRing.command(listOf("qring", "bond", "accept"))
        assertEquals(true, dart.call(ch, "isBonded").value)
    }

    @Test
    fun batteryComesOnTheHealthStream() {
        connected()
        dart.listen("$ch/health")
        assertEquals(null, dart.call(ch, "getBattery").error)
        assertTrue(dart.until(3_000) { dart.events("$ch/health").any { (it as Map<*, *>)["type"] == "battery" } })
        val battery = dart.events("$ch/health").map { it as Map<*, *> }.first { it["type"] == "battery" }
        assertEquals(mapOf("battery" to QRingRing.seedInt("battery"), "charging" to 0), battery["values"])
    }

    @Test
    fun firmwareVersion() {
        connected()
        assertEquals("TTR_1.00.07", dart.call(ch, "getFirmwareVersion").value)
    }

    @Test
    fun setTimeSetsTheRingClock() {
        connected()
        assertEquals(null, dart.call(ch, "setTime").error)
        assertTrue(dart.until(2_000) { QRingRing.clock != null })
        val now = Calendar.getInstance()
        val clock = QRingRing.clock!!
        assertEquals(now.get(Calendar.YEAR) - 2000, clock[0].toInt())
        // The ring stores the year minus 2000; the month is one-based, hence the + 1 on Calendar's
        // zero-based month.
        assertEquals(now.get(Calendar.MONTH) + 1, clock[1].toInt())
        assertEquals(now.get(Calendar.DAY_OF_MONTH), clock[2].toInt())
    }

    @Test
    fun keepAliveService() {
        connected()
        val app = shadowOf(dart.app)
        // Drains Robolectric's queue of started-service intents. The first call throws away those
        // started before this point.
        fun started() = generateSequence { app.nextStartedService }.toList()
        started()
        assertEquals(false, dart.call(ch, "isKeepAliveEnabled").value)
        dart.call(ch, "setKeepAliveEnabled", mapOf("enabled" to true))
        assertEquals(true, dart.call(ch, "isKeepAliveEnabled").value)
        // Enabling starts QringKeepAliveService exactly once.
        assertEquals(listOf(QringKeepAliveService::class.java.name), started().map { it.component?.className })
        dart.call(ch, "stopKeepAlive")
        // stopKeepAlive sends exactly one intent, carrying the action of
        // QringKeepAliveService.stopIntent.
        assertEquals(listOf(QringKeepAliveService.stopIntent(dart.app).action), started().map { it.action })
        dart.call(ch, "setKeepAliveEnabled", mapOf("enabled" to false))
        assertEquals(false, dart.call(ch, "isKeepAliveEnabled").value)
    }
}
