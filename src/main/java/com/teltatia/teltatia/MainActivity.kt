/*
 * Hosts the Flutter UI on an engine taken from AppEngine.get that is kept alive beyond the
 * activity. While alive, it registers itself with AppChannels and CompanionBridge. On creation it
 * removes stale copies of its own task, and it routes volume keys and activity results to
 * AppChannels first.
 */
package com.teltatia.teltatia

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CompanionBridge.activity = this
        AppChannels.activity = this
        removeDuplicateTasks()
    }

    /** Самоисцеление задачи: удалить все дубли MAIN-активити из recents. */
    private fun removeDuplicateTasks() {
        try {
            val am = getSystemService(ActivityManager::class.java) ?: return
            for (t in am.appTasks) {
                try {
                    val taskInfo = t.taskInfo
                    val id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        taskInfo.taskId
                    } else {
                        @Suppress("DEPRECATION") taskInfo.id
                    }
                    // Finishes every other task whose base intent targets MainActivity, removing
                    // it from recents; taskId replaces the deprecated id from API 29.
                    if (id != taskId &&
                        taskInfo.baseIntent.component?.className == MainActivity::class.java.name) {
                        t.finishAndRemoveTask()
                    }
                } catch (e: IllegalArgumentException) {
                    // задача уже удалена
                    NativeLog.w("UrsEngine", "duplicate task gone: ${e.message}")
                }
            }
        } catch (t: Throwable) { NativeLog.w("UrsEngine", "removeDuplicateTasks failed: $t") }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val code = event.keyCode
        if (AppChannels.volumeShutter &&
            (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Only the first ACTION_DOWN of a press is forwarded, so holding a key sends one
            // event, while repeats and ACTION_UP are still consumed.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                AppChannels.sendVolumeKey()
            }
            return true   // съедаем: звук не меняется, не показывается панель громкости
        }
        return super.dispatchKeyEvent(event)
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine = AppEngine.get(context)
    /**
     * Returning false keeps the engine running after this activity is destroyed.
     */
    override fun shouldDestroyEngineWithHost(): Boolean = false

    override fun onDestroy() {
        // The identity check keeps an older instance being destroyed from clearing a newer
        // instance that has already registered.
        if (CompanionBridge.activity === this) CompanionBridge.activity = null
        if (AppChannels.activity === this) AppChannels.activity = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CompanionBridge receives the result only when AppChannels returns false for it.
        if (!AppChannels.onActivityResult(requestCode, resultCode, data)) {
            CompanionBridge.onActivityResult(requestCode, resultCode)
        }
    }
}
