package com.teltatia.qring_plugin

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanriren.ble.base.bean.SleepDisplay
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.bluetooth.queue.BleThreadManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.Constants
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.LargeDataHandler
import com.lanriren.ble.base.communication.req.MixtureReq
import com.lanriren.ble.base.communication.req.SimpleKeyReq
import com.lanriren.ble.base.communication.rsp.BatteryRsp
import com.lanriren.ble.base.communication.rsp.PalmScreenRsp
import com.lanriren.ble.base.communication.rsp.ReadAlarmRsp
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Calendar

/**
 * The plugin shell on channel "g_df/mi_brand" (scan, connect, firmware, history and realtime heart),
 * separated from QRingPlugin, with which it shared a name.
 */
class GdfMiBrandPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private lateinit var channel: MethodChannel
    private lateinit var scanEventChannel: EventChannel
    private lateinit var connectionEventChannel: EventChannel
    private lateinit var healthDataEventChannel: EventChannel
    private val mainHandler = Handler(Looper.getMainLooper())

    private var scanSink: EventChannel.EventSink? = null
    private var connectionSink: EventChannel.EventSink? = null
    private var healthSink: EventChannel.EventSink? = null

    private var application: Application? = null

    private var lastConnectedMac: String? = null

    // True while a history sync is in progress; reset on each new connection.
    @Volatile private var historySyncing = false

    /**
     * Sends raw commands through CommandHandle methods looked up by name via reflection, each
     * taking (String, ByteArray). Any lookup, invoke or write failure is reported on the
     * diagnostic stream instead of being thrown.
     */
    private fun runTempDiagProbe() {
        fun raw(op: String, req: String, sub: ByteArray) {
            try {
                val handle = CommandHandle.getInstance()
                val m = CommandHandle::class.java.getDeclaredMethod(op, String::class.java, ByteArray::class.java)
                @Suppress("UNCHECKED_CAST")
                val send = m.invoke(handle, req, sub) as ByteArray
                emitDiag("raw $op $req ${send.size}B")
                BleOperateManager.getInstance().writeDirect(send)
            } catch (e: Exception) {
                emitDiag("raw $op FAIL ${e.javaClass.simpleName}")
            }
        }
        try {
            // The three batches are posted at 5 s, 12 s and 19 s, so each group goes out 7 s after
            // the previous one.
            mainHandler.postDelayed({
                emitDiag("--- probe sleep ---")
                raw("getReadData", "809101", "809101".toByteArray())
                raw("getReadData", "849101", "849101".toByteArray())
                raw("getReadData", "959101", "959101".toByteArray())
            }, 5000)
            mainHandler.postDelayed({
                emitDiag("--- probe hrv/spo2/press ---")
                raw("hrTempAddress", "464200", ByteArray(0))
                raw("bloodOxygenAddress", "446800", ByteArray(0))
                raw("pressureAddress", "1c1200", ByteArray(0))
            }, 12000)
            mainHandler.postDelayed({
                emitDiag("--- probe steps ---")
                raw("getReadData", "0c0100", byteArrayOf(0))
                raw("getReadData", "4b81", "4b81".toByteArray())
                raw("getReadData", "023800", "023800".toByteArray())
            }, 19000)
        } catch (e: Exception) {
            emitDiag("probe FAIL ${e.javaClass.simpleName}")
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // If the context is not an Application, `application` stays null. Receiver registration
        // and the bond preferences then silently do nothing.
        application = binding.applicationContext as? Application
        channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(this)

        // Channel names must match the Dart side exactly. Each sink is nulled on cancel, so later
        // sends through `?.` are skipped.
        scanEventChannel = EventChannel(binding.binaryMessenger, "g_df/mi_scan")
        scanEventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) { scanSink = sink }
            override fun onCancel(arguments: Any?) { scanSink = null }
        })

        connectionEventChannel = EventChannel(binding.binaryMessenger, "g_df/connection_state")
        connectionEventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) { connectionSink = sink }
            override fun onCancel(arguments: Any?) { connectionSink = null }
        })

        healthDataEventChannel = EventChannel(binding.binaryMessenger, "g_df/health_data")
        healthDataEventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) { healthSink = sink }
            override fun onCancel(arguments: Any?) { healthSink = null }
        })

        registerBondReceiver()
        registerConnectionReceiver()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Ordering matters here: both unregister calls look up `application`, so they must run
        // before it is cleared below, or the receivers stay registered.
        channel.setMethodCallHandler(null)
        stopAutoMonitor()
        removeRealtimeHeart()
        unregisterBondReceiver()
        unregisterConnectionReceiver()
        application = null
    }

    // ActivityAware (no-op; we don't need a hosting activity)
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {}
    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
    override fun onDetachedFromActivity() {}

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startScan" -> {
                if (!ensureSdkInitialized()) {
                    result.error("NOT_INITIALIZED", "QRing SDK not initialized. Call QRing.getInstance().init() in your Application.", null)
                    return
                }
                BleOperateManager.getInstance().let { ble ->
                    if (!BluetoothUtils.isEnabled()) {
                        result.error("BLUETOOTH_OFF", "Bluetooth is disabled", null)
                        return
                    }
                    ble.setApplication(application)
                    HuaMiBleConnector.getInstance().startScan(
                        10_000,
                        listOf<String?>(BluetoothUtils.CLASSIC_BLUETOOTH_DEVICE_TYPE),
                        object : IScanDeviceListener {
                            override fun getScanDevice(chipType: Int?, scanResult: ScanResult?) {
                                if (scanResult == null) return
                                // Scan callbacks may arrive off the main thread. Flutter requires
                                // EventSink calls on the platform thread, so each result is posted
                                // to mainHandler.
                                mainHandler.post {
                                    scanSink?.success(
                                        mapOf(
                                            "name" to (scanResult.bleName ?: scanResult.bleAddress ?: ""),
                                            "id" to (scanResult.bleAddress ?: ""),
                                            "rssi" to scanResult.rssi
                                        )
                                    )
                                }
                            }

                            override fun onStartScan() = Unit
                            override fun onStopScan() {
                                // Dart's startScan future completes only when the scan stops,
                                // after the 10_000 ms scan window or an explicit stopScan, not
                                // when scanning begins. Results stream through scanSink in the
                                // meantime.
                                mainHandler.post { result.success(null) }
                            }
                        }
                    )
                }
            }

            "stopScan" -> {
                // stopScan always reports success, even when the SDK is not initialized.
                if (ensureSdkInitialized()) {
                    HuaMiBleConnector.getInstance().stopScan()
                }
                result.success(null)
            }

            "connect" -> {
                if (!ensureSdkInitialized()) {
                    result.error("NOT_INITIALIZED", "QRing SDK not initialized", null); return
                }
                // connect replies as soon as the request is issued. Progress arrives on the
                // connection-state stream.
                val macId = call.argument<String>("macId")
                if (macId.isNullOrEmpty()) {
                    result.error("INVALID_ARGS", "macId is required", null); return
                }
                // Kept as a fallback MAC for the bond request when a connect broadcast lacks an
                // address.
                lastConnectedMac = macId
                HuaMiBleConnector.getInstance().connect(macId, null, false)
                result.success(null)
            }

            "disconnect" -> {
                if (ensureSdkInitialized()) {
                    lastConnectedMac = null
                    HuaMiBleConnector.getInstance().disconnect()
                }
                result.success(null)
            }

            "getFirmwareVersion" -> readFirmware(result)

            "syncHistory" -> {
                if (ensureSdkInitialized()) {
                    // Start measurement and data sync, then pull history
                    // after a short delay.
                    val cmd = CommandHandle.getInstance()
                    cmd.executeMixtureTypeCmd(cmd.startMeasureAndSyncData)
                    historySyncing = true
                    // History is pulled 1500 ms after the start-measure-and-sync command is
                    // issued, not in response to it.
                    mainHandler.postDelayed({ historySyncData() }, 1500)
                }
                result.success(null)
            }

            // On-demand realtime measurement; values arrive through the
            // realtime listener and are pushed to the health-data stream.
            "startHeartRate" -> {
                if (!ensureSdkInitialized()) {
                    result.error("NOT_INITIALIZED", "QRing SDK not initialized", null); return
                }
                // The listener is set before the measurement starts, so the first samples have
                // somewhere to go.
                com.qc.health.HealthyOperateManager.getInstance().setOnRealTimeDataListener(realTimeListener)
                com.qc.health.HealthyOperateManager.getInstance().startHeartRate()
                result.success(null)
            }

            "startEcg" -> {
                if (!ensureSdkInitialized()) {
                    result.error("NOT_INITIALIZED", "QRing SDK not initialized", null); return
                }
                com.qc.health.HealthyOperateManager.getInstance().setOnRealTimeDataListener(realTimeListener)
                com.qc.health.HealthyOperateManager.getInstance().startEcg()
                result.success(null)
            }

            "stopHeartRate" -> {
                if (!ensureSdkInitialized()) {
                    result.error("NOT_INITIALIZED", "QRing SDK not initialized", null); return
                }
                // The listener is detached before stopping, so late samples are not forwarded
                // after stopHeartRate.
                com.qc.health.HealthyOperateManager.getInstance().setOnRealTimeDataListener(null)
                com.qc.health.HealthyOperateManager.getInstance().stopHeartRate()
                result.success(null)
            }

            // Builds history summaries ending at lastRun and saves them;
            // returns how many were written.
            "backfillHistorySummaries" -> {
                // The value is read as Number because Dart ints may arrive as Integer or Long. A
                // missing or non-positive value writes nothing and reports 0.
                val lastRun = call.argument<Number>("lastRun")?.toLong()
                if (lastRun == null || lastRun <= 0) {
                    result.success(0); return
                }
                val w = mutableListOf<MutableMap<String, Any>>()
                w += emitHistorySummary(lastRun, 7 * 24, "HEART_RATE+BLOOD_OXYGEN+HRV", 0)
                w += emitHistorySummary(lastRun, 7 * 24, "BLOOD_OXYGEN+HRV", 0)
                MainHeartLogSeed.save(application, w)
                result.success(w.size)
            }

            "disconnectAndClear" -> {
                lastConnectedMac = null
                if (!ensureSdkInitialized()) { result.success(null); return }
                val mac = lastConnectedMac ?: run { result.success(null); return }
                val be = BluetoothUtils.getRemoteDevice(mac)
                val device = BleOperateManager.getInstance().connectedDevice
                when (be.type) {
                    BluetoothDevice.DEVICE_TYPE_CLASSIC -> {
                        BleOperateManager.getInstance().unBindDevice(mac)
                        mainHandler.postDelayed({ HuaMiBleConnector.getInstance().disconnect() }, 500)
                    }
                    BluetoothDevice.DEVICE_TYPE_LE,
                    BluetoothDevice.DEVICE_TYPE_DUAL -> {
                        if (device != null)
                            BleOperateManager.getInstance().unBindDevice(device)
                        mainHandler.postDelayed({ HuaMiBleConnector.getInstance().disconnect() }, 500)
                    }
                }
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    companion object {
        private const val TAG = "QRingPlugin"
        private const val CHANNEL = "g_df/mi_brand"
    }
}
