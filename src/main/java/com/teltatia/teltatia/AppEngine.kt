package com.teltatia.teltatia

import android.content.Context
import android.content.Intent
import com.teltatia.qring_plugin.QRingPlugin
import com.teltatia.coolwear_plugin.CoolwearPlugin
import com.teltatia.rw_fit_plugin.RwFitPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * The one FlutterEngine of the process, shared by MainActivity and the windowless starts
 * (notification listener, BLE wake), so the plugins keep their state across both.
 */
object AppEngine {
    private const val TAG = "UrsEngine"

    @Volatile
    private var engine: FlutterEngine? = null

    @Synchronized
    fun get(context: Context): FlutterEngine {
        engine?.let { return it }
        val app = context.applicationContext
        NativeLog.init(app)
        NativeLog.i(TAG, "engine created")
        val created = FlutterEngine(app)
        engine = created
        created.plugins.add(QRingPlugin())
        created.plugins.add(CoolwearPlugin())
        created.plugins.add(RwFitPlugin())
        AppChannels.attach(app, created)
        return created
    }

    fun peek(): FlutterEngine? = engine

    /** Starts the engine with no window, kept running by BackgroundSyncService. */
    fun ensureStarted(context: Context, reason: String) {
        val app = context.applicationContext
        NativeLog.init(app)
        NativeLog.i(TAG, "ensureStarted: $reason, service=${BackgroundSyncService.running} engine=${engine != null}")
        get(app)
        if (!BackgroundSyncService.running) {
            app.startForegroundService(Intent(app, BackgroundSyncService::class.java))
        }
    }
}
