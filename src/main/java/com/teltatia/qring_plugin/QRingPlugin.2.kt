package com.teltatia.qring_plugin

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import com.lanriren.ble.base.bluetooth.QCDataParser
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.AppSportRsp
import com.lanriren.ble.base.communication.rsp.BaseRspCmd
import com.lanriren.ble.base.communication.rsp.CameraNotifyRsp
import com.lanriren.ble.base.communication.rsp.DeviceNotifyRsp
import com.lanriren.ble.base.communication.rsp.StartHeartRateRsp
import com.lanriren.ble.base.communication.rsp.StopHeartRateRsp
import com.lanriren.ble.base.scan.ScanRecord
import com.lanriren.ble.base.scan.ScanWrapperCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private var keepAliveServiceRequested = false

    private var channel: MethodChannel? = null
    private var application: Application? = null

    /**
     * This uses the same file and key prefix as the Flutter shared_preferences plugin on Android,
     * so the Dart side can read PREF_KEEP_ALIVE. If this is first accessed before application is
     * set, null is cached for good.
     */
    private val nativePrefs: android.content.SharedPreferences? by lazy {
        application?.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    }

    /**
     * Volatile flags are written and read from both SDK callbacks and the main thread, so writes
     * must be visible across threads.
     */
    @Volatile private var sdkInitialized = false

    private var realtimeHeartRegistered = false

    @Volatile private var heartValueReceived = false
    @Volatile private var heartStreamMode = false
    private var heartFallbackRunnable: Runnable? = null
    private var scanSink: EventChannel.EventSink? = null
    private var scanChannel: EventChannel? = null
    private var connectionSink: EventChannel.EventSink? = null
    private var connectionChannel: EventChannel? = null
    private var healthSink: EventChannel.EventSink? = null
    private var healthChannel: EventChannel? = null
    private var syncSink: EventChannel.EventSink? = null
    private var syncChannel: EventChannel? = null
    private var cameraSink: EventChannel.EventSink? = null
    private var cameraChannel: EventChannel? = null
    private var touchSink: EventChannel.EventSink? = null
    private var touchChannel: EventChannel? = null
    private var sportSink: EventChannel.EventSink? = null
    private var sportChannel: EventChannel? = null
    private var tasbihSink: EventChannel.EventSink? = null
    private var tasbihChannel: EventChannel? = null
    private var monitorRunnable: Runnable? = null

    private var calibrationResult: MethodChannel.Result? = null
    private var calibrationBio: Boolean = false
    private var calibrationPs: Boolean = false
    private var calibrationGuard: Runnable? = null
    /**
     * LinkedHashMap keeps calibration answers in the order they arrived.
     */
    private val calibrationAnswers = LinkedHashMap<String, Int>()

    private var firmwareResult: MethodChannel.Result? = null
    @Volatile private var firmwareVersion: String? = null
    private var connectionReceiver: BroadcastReceiver? = null
    private var bondReceiver: BroadcastReceiver? = null

    @Volatile internal var deviceSupportCache: Map<String, Boolean>? = null

    @Volatile private var measureActive: Boolean = false
    @Volatile private var measureActiveSinceMs: Long = 0L

    @Volatile private var syncStartMs: Long = 0L

    @Volatile private var historySyncing: Boolean = false
    private var syncGlobalWatchdog: Runnable? = null

    @Volatile private var syncDeadlineMs: Long = 0L
    private var lastConnectedMac: String? = null

    /**
     * Defaults to 2.
     */
    @Volatile private var historySyncDays: Int = 2
    private var lastTempWriteFrame: ByteArray? = null
    private var tempSeriesQuietTimer: Runnable? = null

    @Volatile private var largeDataResponded: Boolean = false

    @Volatile internal var supportIntervalTempCap: Boolean? = null

    @Volatile internal var timeFeaturesCache: Map<String, Boolean>? = null

    @Volatile internal var ringHrStartInterval: Int? = null

    private var diagProbeDone: Boolean = false

    private var sportListenerRegistered: Boolean = false
    private var touchListenerRegistered: Boolean = false
    private var cameraListenerRegistered: Boolean = false
    private var sportNotifyRegistered: Boolean = false
    private var tasbihListenerRegistered: Boolean = false

    internal val mainHandler = Handler(Looper.getMainLooper())
    @Volatile private var currentMeasure = "heartRate"

    /**
     * Keyed by metric type. It holds the last value sent per metric and is what de-duplication
     * compares against.
     */
    private val lastEmittedValues = HashMap<String, Int>()

    private val sportHistoryBusy = AtomicBoolean(false)

    private val measureResponse = object : ICommandResponse<StartHeartRateRsp> {
        override fun onDataResponse(resp: StartHeartRateRsp) {
            emitData(resp)
        }
    }

    private val PREF_KEEP_ALIVE = "flutter.qring_plugin_own_keep_alive"

    private val realtimeHeartResponse = object : ICommandResponse<StopHeartRateRsp> {
        override fun onDataResponse(resp: StopHeartRateRsp) {
            // Only responses whose type is 6 are handled here; every other type returns without
            // emitting.
            if (resp.type != 6) return
            if (heartStreamMode) {
                // Stream mode forwards every positive reading without de-duplication
                if (resp.value <= 0) return
                // Stream mode sets heartValueReceived directly and does not call
                // onHeartValueEmitted, unlike the de-duplicated path below.
                heartValueReceived = true
                // Updating the last value even in stream mode means a later switch back to
                // de-duplicated mode compares against the most recent streamed reading.
                lastEmittedValues["heartRate"] = resp.value
                healthSink?.success(mapOf(
                    "type" to "heartRate",
                    "values" to mapOf("heartRate" to resp.value),
                    "timestamp" to System.currentTimeMillis()
                ))
                return
            }
            // On the first reading the stored value is null, so shouldEmitMetricValue decides the
            // first emission with no previous value.
            if (!shouldEmitMetricValue(lastEmittedValues["heartRate"], resp.value)) return
            lastEmittedValues["heartRate"] = resp.value
            healthSink?.success(mapOf(
                "type" to "heartRate",
                "values" to mapOf("heartRate" to resp.value),
                "timestamp" to System.currentTimeMillis()
            ))
            onHeartValueEmitted()
        }
    }

    // Reflective access to the SDK parser's internal response table
    @Suppress("UNCHECKED_CAST")
    private val palmRspCache: SparseArray<BaseRspCmd>? by lazy {
        try {
            val field = QCDataParser::class.java.getDeclaredField("tempRspDataSparseArray")
            field.isAccessible = true
            // get(null) reads a static field. If the lookup or cast fails, the lazy delegate
            // caches null, so the hook is never retried for this plugin instance.
            field.get(null) as SparseArray<BaseRspCmd>
        } catch (e: Exception) {
            Log.e("QRingPlugin", "[QR-palm] SDK parser hook FAILED (tempRspDataSparseArray missing?) sdk=1.0.0.7 : $e")
            null
        }
    }

    private val cameraResponse = object : ICommandResponse<CameraNotifyRsp> {
        override fun onDataResponse(resp: CameraNotifyRsp) {
            val action = resp.action
            Log.d("QRingPlugin", "[QR-remote] camera action=$action")
            // Sink calls are posted to the main looper because Flutter event sinks must be invoked
            // on the platform thread. A failing sink is logged, not thrown back into the SDK
            // callback.
            mainHandler.post {
                try {
                    cameraSink?.success(action)
                } catch (e: Exception) {
                    Log.w("QRingPlugin", "[QR-remote] camera sink failed: $e")
                }
            }
        }
    }

    private val touchResponse = object : ICommandResponse<DeviceNotifyRsp> {
        override fun onDataResponse(resp: DeviceNotifyRsp) {
            val loadData = resp.loadData
            if (loadData != null && loadData.size >= 2) {
                // Frames of 2 or more bytes whose first byte is not 45 return silently. Only
                // frames under 2 bytes reach the short-frame log below.
                if ((loadData[0].toInt() and 0xff) != 45) return
                val event = loadData[1].toInt() and 0xff
                Log.d("QRingPlugin", "[QR-remote] touch event=$event")
                mainHandler.post {
                    try {
                        touchSink?.success(event)
                    } catch (e: Exception) {
                        Log.w("QRingPlugin", "[QR-remote] touch sink failed: $e")
                    }
                }
                return
            }
            Log.d("QRingPlugin", "[QR-remote] touch event: short frame")
        }
    }

    private val tasbihResponse = object : ICommandResponse<DeviceNotifyRsp> {
        override fun onDataResponse(resp: DeviceNotifyRsp) {
            val loadData = resp.loadData
            // A frame must have at least 5 bytes and a first byte of 37 (0x25). Shorter or other
            // frames are dropped without a log.
            if (loadData == null || loadData.size < 5) return
            if ((loadData[0].toInt() and 0xff) != 37) return
            val b1 = loadData[1].toInt() and 0xff
            val b2 = loadData[2].toInt() and 0xff
            val b3 = loadData[3].toInt() and 0xff
            val b4 = loadData[4].toInt() and 0xff
            // Counter reported both as big-endian and little-endian interpretation
            val event = mapOf(
                "event" to "tasbihNotify",
                "count" to ((b1 shl 24) or (b2 shl 16) or (b3 shl 8) or b4),
                "countLe" to ((b2 shl 8) or b1 or (b3 shl 16) or (b4 shl 24)),
                "bytes" to listOf(b1, b2, b3, b4)
            )
            Log.d("QRingPlugin", "[QR-tasbih] notify 0x25")
            mainHandler.post {
                try {
                    tasbihSink?.success(event)
                } catch (e: Exception) {
                    Log.w("QRingPlugin", "[QR-tasbih] tasbih sink failed: $e")
                }
            }
        }
    }

    private val sportAckResponse = object : ICommandResponse<AppSportRsp> {
        override fun onDataResponse(resp: AppSportRsp) {
            val gpsStatus = resp.gpsStatus
            val timeStamp = resp.timeStamp
            Log.d("QRingPlugin", "[QR-sport] ack status=$gpsStatus")
            emitSport(mapOf("event" to "ack", "status" to gpsStatus, "timestamp" to timeStamp))
        }
    }

    private val sportRingResponse = object : ICommandResponse<AppSportRsp> {
        override fun onDataResponse(resp: AppSportRsp) {
            val gpsStatus = resp.gpsStatus
            Log.d("QRingPlugin", "[QR-sport] ring status=$gpsStatus")
            emitSport(mapOf("event" to "ring", "status" to gpsStatus))
        }
    }

    private val sportLiveResponse = object : ICommandResponse<DeviceNotifyRsp> {
        override fun onDataResponse(resp: DeviceNotifyRsp) {
            // Big-endian unsigned readers for the live sport frame
            fun u(bs: ByteArray, i: Int): Int = bs[i].toInt() and 0xff
            // Example: bytes 01 2C give 300.
            fun u16(bs: ByteArray, i: Int): Int = (u(bs, i) shl 8) or u(bs, i + 1)
            fun u24(bs: ByteArray, i: Int): Int = (u(bs, i) shl 16) or (u(bs, i + 1) shl 8) or u(bs, i + 2)

            val loadData = resp.loadData
            // 14 bytes are needed because the last field, calories, spans offsets 11 to 13.
            if (loadData != null && loadData.size >= 14) {
                emitSport(mapOf(
                    "event" to "live",
                    "type" to u(loadData, 0),
                    "error" to u(loadData, 1),
                    "seconds" to u16(loadData, 2),
                    "hr" to u(loadData, 4),
                    "steps" to u24(loadData, 5),
                    "distance" to u24(loadData, 8),
                    "calories" to u24(loadData, 11)
                ))
                return
            }
            Log.d("QRingPlugin", "[QR-sport] live frame: short")
        }
    }

    private val scanCallback = object : ScanWrapperCallback {
        override fun onStart() {}
        override fun onStop() {}
        override fun onParsedData(device: BluetoothDevice?, scanRecord: ScanRecord?) {}
        override fun onBatchScanResults(results: List<ScanResult>) {}
        override fun onScanFailed(errorCode: Int) {
            // A scan failure is sent as an ordinary scan entry with rssi -100, not as a stream
            // error. The error code is not forwarded.
            scanSink?.success(mapOf("name" to "", "mac" to "", "rssi" to -100))
        }
        override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
            val name = device?.name
            val mac = device?.address
            // Devices without a name or address are never reported.
            if (name.isNullOrEmpty() || mac.isNullOrEmpty()) return

            scanSink?.success(mapOf(
                "name" to name,
                "mac" to mac,
                "rssi" to rssi
            ))
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        latestPlugin = this
        // If the context is not an Application, application stays null and anything derived from
        // it, such as nativePrefs, is null too.
        application = binding.applicationContext as? Application
        // The bond receiver is registered at attach time, independent of any stream listener.
        registerBondReceiver()
        channel = MethodChannel(binding.binaryMessenger, "qring_plugin")
        channel?.setMethodCallHandler(this)

        scanChannel = EventChannel(binding.binaryMessenger, "qring_plugin/scan")
        scanChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                // While no Dart listener is attached, the sink is null and events are dropped.
                scanSink = sink
            }
            override fun onCancel(args: Any?) {
                scanSink = null
            }
        })

        connectionChannel = EventChannel(binding.binaryMessenger, "qring_plugin/connection")
        connectionChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                connectionSink = sink
                // The connection receiver is registered only while Dart listens and is removed on
                // cancel, so connection broadcasts are not observed without a listener.
                registerConnectionReceiver()
            }
            override fun onCancel(args: Any?) {
                connectionSink = null
                unregisterConnectionReceiver()
            }
        })

        healthChannel = EventChannel(binding.binaryMessenger, "qring_plugin/health")
        healthChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                healthSink = sink
            }
            override fun onCancel(args: Any?) {
                healthSink = null
            }
        })

        syncChannel = EventChannel(binding.binaryMessenger, "qring_plugin/sync")
        syncChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                syncSink = sink
            }
            override fun onCancel(args: Any?) {
                syncSink = null
            }
        })

        cameraChannel = EventChannel(binding.binaryMessenger, "qring_plugin/camera")
        cameraChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                cameraSink = sink
                // The SDK camera listener is tied to the stream lifetime: it is added on listen
                // and removed on cancel.
                ensureCameraListener()
            }
            override fun onCancel(args: Any?) {
                cameraSink = null
                removeCameraListener()
            }
        })

        touchChannel = EventChannel(binding.binaryMessenger, "qring_plugin/touch")
        touchChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                touchSink = sink
                // The touch listener follows the stream lifetime in the same way.
                ensureTouchListener()
            }
            override fun onCancel(args: Any?) {
                touchSink = null
                removeTouchListener()
            }
        })

        sportChannel = EventChannel(binding.binaryMessenger, "qring_plugin/sport")
        sportChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                sportSink = sink
                // The sport listener follows the stream lifetime in the same way.
                ensureSportListener()
            }
            override fun onCancel(args: Any?) {
                sportSink = null
                removeSportListener()
            }
        })

        tasbihChannel = EventChannel(binding.binaryMessenger, "qring_plugin/tasbih")
        tasbihChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                tasbihSink = sink
                // The tasbih listener follows the stream lifetime in the same way.
                ensureTasbihListener()
            }
            override fun onCancel(args: Any?) {
                tasbihSink = null
                removeTasbihListener()
            }
        })
    }

}
