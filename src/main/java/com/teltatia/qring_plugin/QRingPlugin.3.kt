package com.teltatia.qring_plugin

import android.app.Application
import com.lanriren.ble.base.bluetooth.BleOperateManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private lateinit var channel: MethodChannel
    private lateinit var scanChannel: EventChannel
    private lateinit var connectionChannel: EventChannel
    private lateinit var healthChannel: EventChannel
    private lateinit var syncChannel: EventChannel
    private lateinit var cameraChannel: EventChannel
    private lateinit var touchChannel: EventChannel
    private lateinit var sportChannel: EventChannel
    private lateinit var tasbihChannel: EventChannel
    private var application: Application? = null
    /**
     * Volatile so the unlocked read in ensureSdkInitialized sees a flag set by another thread.
     */
    @Volatile private var sdkInitialized = false

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        scanChannel.setStreamHandler(null)
        connectionChannel.setStreamHandler(null)
        healthChannel.setStreamHandler(null)
        syncChannel.setStreamHandler(null)
        cameraChannel.setStreamHandler(null)
        touchChannel.setStreamHandler(null)
        sportChannel.setStreamHandler(null)
        tasbihChannel.setStreamHandler(null)
        removeCameraListener()
        removeTouchListener()
        removeSportListener()
        removeTasbihListener()
        unregisterConnectionReceiver()
        unregisterBondReceiver()
    }

    // Initialises the BLE SDK once, using double-checked locking on this plugin.
    private fun ensureSdkInitialized(): Boolean {
        if (sdkInitialized) return true
        // With no Application, nothing is set, so a later call can still initialise.
        val app = application ?: return false
        synchronized(this) {
            if (!sdkInitialized) {
                BleOperateManager.getInstance(app)
                // If init throws, the flag stays false and the next call tries again.
                BleOperateManager.getInstance().init()
                sdkInitialized = true
                // Keep-alive starts here only if the setting is on and a device is already
                // connected at first initialisation.
                if (keepAliveEnabled() && BleOperateManager.getInstance().isConnected) {
                    startKeepAliveService()
                }
            }
        }
        return sdkInitialized
    }

}
