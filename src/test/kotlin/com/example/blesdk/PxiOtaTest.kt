/*
 * Robolectric test of firmware upload through PXIOtaService to the simulated RwFitRing. One
 * OnFileTransferCallback records failures, progress fractions and the finish in outcome. Three
 * runs happen in sequence: before connecting, after connecting, and with a missing file.
 */
package com.example.blesdk

import com.example.blesdk.callback.OnFileTransferCallback
import com.example.blesdk.service.PXIOtaService
import com.teltatia.devices.rwfit.RwFitRing
import com.teltatia.rw_fit_plugin.connectRing
import com.teltatia.rw_fit_plugin.launchWithRing
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PxiOtaTest {
    private val outcome = mutableListOf<Any>()
    private val callback = object : OnFileTransferCallback {
        override fun onFail(code: Int) { outcome.add("fail $code") }
        override fun onProgress(progress: Float) { outcome.add(progress) }
        override fun onFinish() { outcome.add("finish") }
    }

    @Test
    fun firmwareImageIsSentInObjectsAndInstalled() {
        val dart = launchWithRing()
        val image = ByteArray(150) { (it * 7).toByte() }
        val file = File.createTempFile("ring", ".bin").apply { writeBytes(image); deleteOnExit() }
        PXIOtaService.startPXIFileSyncing(file.path, callback)
        // With no ring connected, the upload fails at once with code 12, already recorded when the
        // call returns.
        assertEquals(listOf<Any>("fail 12"), outcome)

        dart.connectRing()
        outcome.clear()
        PXIOtaService.startPXIFileSyncing(file.path, callback)
        dart.until(2_000) { "finish" in outcome }
        assertArrayEquals(image, RwFitRing.Ota.installed)
        assertEquals(1, RwFitRing.Ota.resets)
        // A progress per answered batch (two 20-byte frames, 64-byte objects), rising to 1, then the end.
        val progress = outcome.dropLast(1).map { it as Float }
        // The image splits into 64-, 64- and 22-byte objects. At up to 40 bytes per batch these
        // need 2, 2 and 1 batches, which gives 5 progress reports.
        assertEquals(5, progress.size)
        // The list equals its sorted copy, so progress never falls, and the last value is exactly
        // 1.
        assertEquals(progress.sorted() to 1f, progress to progress.last())
        assertEquals("finish", outcome.last())

        outcome.clear()
        PXIOtaService.startPXIFileSyncing(File(file.path + ".missing").path, callback)
        // A missing file fails at once with code 11, even though the ring is now connected.
        assertEquals(listOf<Any>("fail 11"), outcome)
    }
}
