package com.teltatia.qring_plugin

import android.os.Looper
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.teltatia.devices.qring.QRingRing
import com.teltatia.host.Dart
import com.teltatia.host.Reply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The app launched with the ring stand-in advertising; helpers to connect and to call qring_plugin. */
abstract class QRingCase {
    protected val ch = "qring_plugin"
    protected lateinit var dart: Dart

    protected fun launch(): Dart {
        dart = Dart.launch()
        QRingRing.start(dart.app)
        return dart
    }

    /** Connects to the ring and waits until the link is ready for commands. */
    protected fun connected(): Dart {
        launch()
        dart.listen("$ch/connection")
        assertEquals(null, call("connect", mapOf("mac" to QRingRing.mac)).error)
        assertTrue(dart.until(5_000) { states().contains("connected") })
        dart.idle(500)
        return dart
    }

    protected fun states() = dart.events("$ch/connection").mapNotNull { (it as Map<*, *>)["state"] }.filter { it != "diag" }

    protected fun call(method: String, args: Any? = null, maxMs: Long = 10_000): Reply = dart.call(ch, method, args, maxMs)

    /** The events of [stream] that are maps of the given type (health) or event (sync, sport). */
    protected fun events(stream: String, kind: String): List<Map<*, *>> =
        dart.events("$ch/$stream").filterIsInstance<Map<*, *>>().filter { it["type"] == kind || it["event"] == kind }

    /** The command frames the ring got, as [cmd, payload…] (cmd without bit 7). */
    protected fun ringGot(cmd: Int): List<List<Int>> = QRingRing.received.filter { (it[0].toInt() and 0x7F) == cmd }
        .map { f -> List(15) { f[it].toInt() and 0xFF }.let { listOf(it[0] and 0x7F) + it.drop(1) } }

    protected fun ring(vararg words: String) {
        QRingRing.command(listOf("qring") + words)
        dart.idle(0)
    }

    /** The SDK's link is process-wide: a test leaves no ring connected for the next. */
    @After
    fun dropTheLink() {
        BleOperateManager.getInstance().disconnect()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
