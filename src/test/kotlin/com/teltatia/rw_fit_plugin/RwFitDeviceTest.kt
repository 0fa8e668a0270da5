/*
 * Covers commands that act on the ring rather than store a setting: notifications, the end of a
 * call, find, wearing hand, factory reset, reboot, power off and the camera key. Each test starts
 * connected. send clears RwFitRing.received, calls the method, waits for a command with the given
 * key and returns what the ring stored under that key.
 */
package com.teltatia.rw_fit_plugin

import com.example.blesdk.blering.BleResultHelper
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

@RunWith(RobolectricTestRunner::class)
class RwFitDeviceTest {
    lateinit var dart: Dart

    @Before
    fun setUp() {
        dart = launchWithRing()
        dart.connectRing()
    }

    private fun send(method: String, args: Map<String, Any?> = mapOf(), key: Int): ByteArray? {
        // Clearing first means the wait only sees this call's command.
        RwFitRing.received.clear()
        assertNull(dart.call(CH, method, args).error)
        dart.until(1_000) { RwFitRing.received.any { it.first == key } }
        // The result is null when the ring stores nothing under the key.
        return RwFitRing.settings[key]
    }

    @Test
    fun messagesAndCallsAreShownOnTheRing() {
        val title = "A title that is longer than thirty-two bytes"
        send("pushMessage", mapOf("appId" to "com.whatsapp", "title" to title, "content" to "See you at 8"), 0x401)
        send("pushCall", mapOf("name" to "Ann", "number" to "+3312345"), 0x40A)
        // The title is cut to 32 characters, which are also 32 bytes for this ASCII title, before
        // ": " and the content are added. shown keeps one line per message or call, in order.
        assertEquals(listOf("${title.take(32)}: See you at 8", "call Ann +3312345"), RwFitRing.shown)
        assertArrayEquals(bytes(2), send("endCall", mapOf("state" to 2), 0x603))
    }

    @Test
    fun findAndControlCommandsReachTheRing() {
        // Reads BleResultHelper's private callbacks list by reflection to count the listeners
        // registered.
        val callbacks = BleResultHelper::class.java.getDeclaredField("callbacks").apply { isAccessible = true }.get(BleResultHelper.getHelper()) as List<*>
        val registered = callbacks.size
        assertArrayEquals(bytes(1), send("findDevice", key = 0x234))
        // until's result feeds assertTrue, so the test fails if the count does not return to its
        // earlier size.
        assertTrue("the find listener is disposed", dart.until(1_000) { callbacks.size == registered })
        send("setDisplayWearingHand", mapOf("hand" to 1), 0x268)
        assertArrayEquals(bytes(0), send("factoryReset", key = 0x267))
        // After the reset, the wearing hand set just before is gone from the ring's settings.
        assertNull("factory reset clears the ring's settings", RwFitRing.settings[0x268])

        // Reboot and power off share key 0x222, with 0 for reboot and 1 for power off; each ends
        // the link, which the test then restores.
        assertArrayEquals(bytes(0), send("rebootDevice", key = 0x222))
        dart.until(1_000) { dart.state()?.get("state") == "failed" }
        assertEquals(false, dart.call(CH, "isConnected").value)
        dart.connectRing()
        assertArrayEquals(bytes(1), send("powerOff", key = 0x222).also { dart.idle(100) })
        // There is no until here, so the failed state must arrive within the 100 ms idle after
        // power off.
        assertEquals("failed", dart.state()?.get("state"))
    }

    @Test
    fun photoControlAndTheRingsCameraKey() {
        assertArrayEquals(bytes(1), send("appControlTakePhoto", mapOf("enable" to true), 0x601))
        // Enabling photo control sends no photo event by itself; one arrives only when the ring's
        // camera key is pressed.
        assertEquals(emptyList<Any?>(), dart.events("$CH/photo"))
        RwFitRing.command(listOf("rwfit", "photo"))
        dart.until(1_000) { dart.events("$CH/photo").isNotEmpty() }
        assertEquals(listOf(1), dart.events("$CH/photo"))
    }
}
