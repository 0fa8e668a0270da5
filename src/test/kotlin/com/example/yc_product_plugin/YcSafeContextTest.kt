/*
 * Tests that YcSafeContext.wrap redirects a missing external files directory to
 * filesDir/external/<type>. A context that is already wrapped is returned as the same object, and
 * usable external storage is passed through unchanged.
 */
package com.example.yc_product_plugin

import android.content.Context
import android.content.ContextWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class YcSafeContextTest {
    @Test
    fun externalFilesDirFallsBackToInternalWhenUnusable() {
        val app = RuntimeEnvironment.getApplication()
        val noExternal = object : ContextWrapper(app) {
            override fun getExternalFilesDir(type: String?): File? = null
            // The wrapper returns itself as its application context, so a lookup through the
            // application context still sees no external directory.
            override fun getApplicationContext(): Context = this
        }
        val ctx = YcSafeContext.wrap(noExternal)
        assertEquals(File(app.filesDir, "external/records"), ctx.getExternalFilesDir("records"))
        assertSame(ctx, YcSafeContext.wrap(ctx))

        val usable = YcSafeContext.wrap(app)
        assertEquals(app.getExternalFilesDir("records"), usable.getExternalFilesDir("records"))
    }
}
