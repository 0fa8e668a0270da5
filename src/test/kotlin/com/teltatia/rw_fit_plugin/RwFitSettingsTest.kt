/*
 * Checks that setting methods reach the ring and that read methods return what was written. set
 * calls a method that answers at once, waits until RwFitRing.settings holds the key and returns
 * the stored bytes, which tests compare as exact arrays. Read-back methods are compared as values
 * or maps. One case also makes writes fail and expects an error rather than a silent finish.
 */
package com.teltatia.rw_fit_plugin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothStatusCodes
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
import org.robolectric.Shadows.shadowOf

/**
 * Each Int keeps only its low 8 bits, so 0xFF becomes -1 as a Byte; the other RwFit tests use it
 * too.
 */
fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

@RunWith(RobolectricTestRunner::class)
class RwFitSettingsTest {
    lateinit var dart: Dart

    @Before
    fun setUp() {
        dart = launchWithRing()
        dart.connectRing()
    }

    /** Calls a method that answers at once, then lets the ring take the command. */
    private fun set(method: String, args: Map<String, Any?>, key: Int): ByteArray? {
        assertNull(dart.call(CH, method, args).error)
        dart.until(1_000) { RwFitRing.settings.containsKey(key) }
        return RwFitRing.settings[key]
    }

    @Test
    fun profileAndTimeFormatReachTheRing() {
        // Reads BleResultHelper's private callbacks list by reflection to count the listeners
        // registered before the profile write.
        val callbacks = BleResultHelper::class.java.getDeclaredField("callbacks").apply { isAccessible = true }.get(BleResultHelper.getHelper()) as List<*>
        val registered = callbacks.size
        val profile = set("setUserProfile", mapOf("unit" to 0, "gender" to 2, "age" to 30, "height" to 175.0, "weight" to 68.5), 0x206)
        assertArrayEquals(bytes(0, 0, 30, 0x43, 0x2F, 0, 0, 0x42, 0x89, 0, 0), profile)
        // until's result feeds assertTrue, so the test fails if the listener count does not return
        // to its earlier size.
        assertTrue("the ack listener is disposed", dart.until(1_000) { callbacks.size == registered })
        assertArrayEquals(bytes(1), set("setTimeFormat", mapOf("format" to 1), 0x20E))
    }

    @Test
    fun monitorIntervalsGoToTheirKeys() {
        for ((key, code) in listOf("hr" to 0x216, "bo" to 0x225, "bp" to 0x27C, "hrv" to 0x26A, "bs" to 0x26E, "stress" to 0x26B)) {
            val sent = set("setMonitorInterval", mapOf("key" to key, "isOpen" to true, "interval" to 30), code)
            // Every key stores the same six bytes for isOpen true and interval 30, so only the
            // command key differs by measurement; the key is the failure message.
            assertArrayEquals(key, bytes(1, 0, 0, 23, 59, 30), sent)
        }
        val before = RwFitRing.received.size
        assertNull(dart.call(CH, "setMonitorInterval", mapOf("key" to "temp")).error)
        dart.idle(200)
        // temp has no command: the call answers without error and the ring receives nothing.
        assertEquals(before, RwFitRing.received.size)
    }

    @Test
    fun displaySettingsReachTheRing() {
        assertArrayEquals(bytes(1, 3), set("setDisplayBrightness", mapOf("level" to 3), 0x266))
        assertArrayEquals(bytes(1), set("setDisplayWearingHand", mapOf("hand" to 1), 0x268))
        val night = set("setDisplayNightMode", mapOf("enabled" to true, "startH" to 22, "startM" to 30, "endH" to 7, "endM" to 0), 0x20A)
        // Night mode is stored as 16 bytes: six values followed by ten zeros.
        assertArrayEquals(bytes(1, 0, 22, 30, 7, 0) + ByteArray(10), night)
        // enableMessagePush takes no arguments and still stores four bytes.
        assertArrayEquals(bytes(0, 0, 0, 0xFF), set("enableMessagePush", mapOf(), 0x214))
    }

    @Test
    fun vibrationIsReadBackAsWritten() {
        // Before any write the ring reports level 3 and count 2.
        assertEquals(mapOf("level" to 3, "count" to 2), dart.call(CH, "readVibration").value)
        val w = dart.call(CH, "writeVibration", mapOf("level" to 5, "count" to 1))
        // A successful write answers with no error and a null value.
        assertNull(w.error); assertNull(w.value)
        assertEquals(mapOf("level" to 5, "count" to 1), dart.call(CH, "readVibration").value)
        // Writes that keep failing end in a failure, not in a silent finish.
        val gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RwFitRing.mac)).bluetoothGatts.last()
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN)
        // maxMs bounds the wait to 1000 ms. Even a read ends in vibration_failed once writes fail.
        assertEquals("vibration_failed", dart.call(CH, "readVibration", maxMs = 1_000).error)
    }

    @Test
    fun alarmsAreWrittenReadAndDeleted() {
        val alarms = listOf(
            mapOf("id" to 1, "enabled" to true, "hour" to 6, "minute" to 45, "repeat" to listOf(1, 1, 1, 1, 1, 0, 0)),
            mapOf("id" to 2, "enabled" to false, "hour" to 9, "minute" to 0, "repeat" to listOf(0, 0, 0, 0, 0, 1, 1)),
        )
        val w = dart.call(CH, "writeAlarms", mapOf("alarms" to alarms))
        assertNull(w.error); assertNull(w.value)
        // Two alarms are stored as 56 bytes under 0x210.
        assertEquals(56, RwFitRing.settings[0x210]?.size)
        // id, enabled, time and the seven repeat flags all read back unchanged.
        assertEquals(alarms, dart.call(CH, "readAlarms").value)
        assertNull(dart.call(CH, "deleteAllAlarms").error)
        // deleteAllAlarms removes the key entirely rather than storing empty data.
        assertNull(RwFitRing.settings[0x210])
    }

    @Test
    fun hidModeIsReadBackAsWritten() {
        // HID mode reads 0 before any write.
        assertEquals(0, dart.call(CH, "readHidMode").value)
        val w = dart.call(CH, "writeHidMode", mapOf("hidOpen" to 1))
        assertNull(w.error); assertNull(w.value)
        assertEquals(1, dart.call(CH, "readHidMode").value)
    }
}
