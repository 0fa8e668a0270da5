/*
 * Bridges a Flutter app to the ring SDK: Dart calls on the g_df/mi_brand method channel start
 * scans, connect, unbind, run measurements and pull the day's history, and results flow back on
 * three event channels. Scan hits go to a sink held here; the connection and health sinks,
 * application, last MAC and sync flag are delegated to a QRingPlugin instance, so its receivers
 * and helpers write to the same streams. A history sync runs in a fixed order: a sync command,
 * then after 1.5 s heart rate, then HRV once that reply arrives, then SpO2 with a timeout. The
 * kept history feeds later summary requests, which read nothing from the ring.
 */
package com.teltatia.qring_plugin

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.LargeDataHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import com.lanriren.ble.base.communication.req.HRVReq
import com.lanriren.ble.base.communication.req.ReadHeartRateReq
import com.lanriren.ble.base.communication.rsp.HRVRsp
import com.lanriren.ble.base.communication.rsp.ReadHeartRateRsp
import com.qc.health.HealthyOperateManager

/**
 * Flutter plugin bridging the QRing BLE SDK to Dart.
 *
 *  - MethodChannel: device scan, connect/disconnect, history sync
 *  - EventChannels: scan results, connection state, health data
 */
class GdfMiBrandPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    // This plugin's own QRingPlugin state: the helpers the two plugins share (SDK start, firmware read, link and
    // bond receivers, battery poll) run on it and report to this plugin's sinks.
    private val core = QRingPlugin()

    private lateinit var channel: MethodChannel
    private lateinit var scanEventChannel: EventChannel
    private lateinit var connectionEventChannel: EventChannel
    private lateinit var healthDataEventChannel: EventChannel
    /**
     * Every sink call and delayed step is posted here, because Flutter event sinks and method
     * results must be used on the platform main thread while SDK callbacks may arrive on other
     * threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Only scan results use this sink; it stays local because no shared helper writes scan events.
     */
    private var scanSink: EventChannel.EventSink? = null
    /**
     * Property delegation to core's fields: setting a sink here from onListen is what core's
     * receivers and helpers later read, and the reverse.
     */
    private var connectionSink: EventChannel.EventSink? by core::connectionSink
    private var healthSink: EventChannel.EventSink? by core::healthSink

    private var application: Application? by core::application

    private var lastConnectedMac: String? by core::lastConnectedMac

    // True while a history sync is in progress; reset on each new connection.
    private var historySyncing by core::historySyncing

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Null when the context is not an Application; later calls such as ble.setApplication then
        // receive null.
        application = binding.applicationContext as? Application
        channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(this)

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

        // The receivers are registered for the whole engine attachment, not per connection, and
        // are removed again in onDetachedFromEngine.
        registerBondReceiver()
        registerConnectionReceiver()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Teardown stops background monitoring and the realtime heart feed before dropping the
        // receivers and the application reference, so nothing keeps writing to sinks of a detached
        // engine.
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
                // The bare returns inside this let block and the listener exit onMethodCall
                // itself, since let is inline; the Bluetooth check therefore ends the call with an
                // error and no scan.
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
                                // Each hit becomes a map; the name falls back to the address and
                                // then to an empty string, so Dart never gets a null name.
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
                                // The Dart startScan future completes only when the scan stops,
                                // not when it starts; results meanwhile arrive on the scan stream.
                                mainHandler.post { result.success(null) }
                            }
                        }
                    )
                }
            }

            "stopScan" -> {
                if (ensureSdkInitialized()) {
                    HuaMiBleConnector.getInstance().stopScan()
                }
                // Answers success even when the SDK is not initialized, so stopping is harmless to
                // call at any time.
                result.success(null)
            }

            "connect" -> {
                if (!ensureSdkInitialized()) {
                    result.error("NOT_INITIALIZED", "QRing SDK not initialized", null); return
                }
                val macId = call.argument<String>("macId")
                if (macId.isNullOrEmpty()) {
                    result.error("INVALID_ARGS", "macId is required", null); return
                }
                // The MAC is remembered before connecting so disconnectAndClear can unbind it
                // later; the call returns at once and the link outcome is not awaited here.
                lastConnectedMac = macId
                HuaMiBleConnector.getInstance().connect(macId, null, false)
                result.success(null)
            }

            "disconnect" -> {
                if (ensureSdkInitialized()) {
                    // Forgetting the MAC here means a later disconnectAndClear finds nothing to
                    // unbind.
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
                    // The returned success says only that the sync was started; the history itself
                    // arrives later on the health-data stream as a "history" event.
                    cmd.executeMixtureTypeCmd(cmd.startMeasureAndSyncData)
                    historySyncing = true
                    // historySyncing is raised before the delay so historySyncData, which returns
                    // at once when the flag is false, goes ahead unless a new connection resets it
                    // during the 1.5 s.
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
                // The listener is set before the measurement starts so samples sent right after
                // the start already have somewhere to go; startEcg does the same.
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
                // The listener is cleared before stopping, so any sample that still arrives is no
                // longer pushed to Dart.
                com.qc.health.HealthyOperateManager.getInstance().setOnRealTimeDataListener(null)
                com.qc.health.HealthyOperateManager.getInstance().stopHeartRate()
                result.success(null)
            }

            // Builds history summaries ending at lastRun and saves them;
            // returns how many were written.
            "backfillHistorySummaries" -> {
                // Needs no SDK check: it reads only the history kept by the last sync. A missing
                // or non-positive lastRun answers 0 and saves nothing.
                val lastRun = call.argument<Number>("lastRun")?.toLong()
                if (lastRun == null || lastRun <= 0) {
                    result.success(0); return
                }
                val w = mutableListOf<MutableMap<String, Any>>()
                // Two summaries over the same 168-hour window are built and saved, so a successful
                // call answers 2.
                w += emitHistorySummary(lastRun, 7 * 24, "HEART_RATE+BLOOD_OXYGEN+HRV", 0)
                w += emitHistorySummary(lastRun, 7 * 24, "BLOOD_OXYGEN+HRV", 0)
                MainHeartLogSeed.save(application, w)
                result.success(w.size)
            }

            "disconnectAndClear" -> {
                // The remembered MAC is cleared first, so it is gone even on the early returns
                // below.
                val last = lastConnectedMac
                lastConnectedMac = null
                if (!ensureSdkInitialized()) { result.success(null); return }
                val mac = last ?: run { result.success(null); return }
                val be = BluetoothUtils.getRemoteDevice(mac)
                val device = BleOperateManager.getInstance().connectedDevice
                // Classic devices are unbound by MAC string, LE and dual ones through the SDK's
                // connected device when one is present; any other type, such as unknown, is
                // neither unbound nor disconnected. The disconnect is delayed 500 ms so the unbind
                // is issued first.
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

    private fun ensureSdkInitialized() = core.ensureSdkInitialized()
    private fun readFirmware(result: MethodChannel.Result) = core.readFirmware(result)
    private fun registerBondReceiver() = core.registerBondReceiver()
    private fun unregisterBondReceiver() = core.unregisterBondReceiver()
    private fun registerConnectionReceiver() = core.registerConnectionReceiver()
    private fun unregisterConnectionReceiver() = core.unregisterConnectionReceiver()
    private fun stopAutoMonitor() = core.stopAutoMonitor()
    private fun removeRealtimeHeart() = core.removeRealtimeHeart()

    // Live samples of HealthyOperateManager's measurements, pushed to the health-data stream.
    private val realTimeListener = HealthyOperateManager.OnRealTimeDataListener { type, values ->
        mainHandler.post {
            healthSink?.success(mapOf("type" to type, "values" to values, "timestamp" to System.currentTimeMillis()))
        }
    }

    // The history of the last sync by summary type: (time ms, value) pairs.
    private val history = HashMap<String, List<Pair<Long, Int>>>()

    // Pulls today's heart-rate, HRV and SpO2 history from the ring, keeps it for the summaries and pushes it to the
    // health-data stream; the sync is over with the last answer. SpO2 comes as large data: a ring that sends none
    // within SPO2_WAIT_MS is left without it. A new connection in the meantime (which resets historySyncing) drops
    // the pull.
    private fun historySyncData() {
        if (!historySyncing) return
        val cmd = CommandHandle.getInstance()
        // The request takes seconds, hence the division of core's millisecond value. HRV is
        // requested only inside this reply, so if the heart-rate reply never comes, neither HRV
        // nor SpO2 is pulled.
        cmd.executeReqCmd(ReadHeartRateReq(core.dayZeroMillis(0) / 1000), ICommandResponse<ReadHeartRateRsp> { heart ->
            history["HEART_RATE"] = heart.getmHeartRateArray()
                .mapIndexed { i, b -> (heart.getmUtcTime() + i * 300L) * 1000L to (b.toInt() and 0xFF) }
                .filter { it.second > 0 }
            // Each HRV sample lies range minutes after the day start: with range 30, index 2 gives
            // zero + 3600 s. Heart rate above uses fixed 300 s slots, so index 12 is one hour
            // after the UTC day start. Zero values are dropped in both.
            cmd.executeReqCmd(HRVReq(0), ICommandResponse<HRVRsp> { hrv ->
                val zero = hrv.today?.zeroTime ?: 0L
                history["HRV"] = hrv.hrvArray
                    .mapIndexed { i, b -> (zero + i * hrv.range * 60L) * 1000L to (b.toInt() and 0xFF) }
                    .filter { it.second > 0 }
                val finish = object : Runnable {
                    override fun run() {
                        // finish is posted twice, once from the SpO2 callback and once as the
                        // timeout. Whichever runs first removes the other pending copy and clears
                        // historySyncing, so the history event is sent only once.
                        mainHandler.removeCallbacks(this)
                        if (!historySyncing) return
                        historySyncing = false
                        val records = history.mapValues { (_, r) -> r.map { mapOf("time" to it.first, "value" to it.second) } }
                        healthSink?.success(mapOf("type" to "history", "values" to records, "timestamp" to System.currentTimeMillis()))
                    }
                }
                // Old SpO2 is dropped before asking, so if the ring is silent until the timeout,
                // no SpO2 from an earlier sync is sent.
                history.remove("BLOOD_OXYGEN")
                LargeDataHandler.getInstance().syncIntervalBloodOxygenWithCallback(0) { spo2 ->
                    history["BLOOD_OXYGEN"] = core.intervalSpo2ToRecords(spo2, 0).map { it["time"] as Long to it["value"] as Int }
                    mainHandler.post(finish)
                }
                // The 3 s wait counts from the HRV reply, not from the start of the sync.
                mainHandler.postDelayed(finish, SPO2_WAIT_MS)
            })
        })
    }

    // A summary of the synced history of each of `types` ("A+B+…") over the `hours` before `lastRun` (ms): count,
    // min, max and mean; pushed to the health-data stream and returned for saving.
    private fun emitHistorySummary(lastRun: Long, hours: Int, types: String, flag: Int): MutableMap<String, Any> {
        // The window is inclusive at both ends: 168 hours is 604,800,000 ms before lastRun.
        val from = lastRun - hours * 3_600_000L
        val summary = mutableMapOf<String, Any>("from" to from, "to" to lastRun, "types" to types, "flag" to flag)
        for (type in types.split('+')) {
            // A type never synced yields an empty list and so count 0 and min, max and avg 0. The
            // mean uses integer division: 60, 70 and 75 give 205 / 3 = 68.
            val v = history[type].orEmpty().filter { it.first in from..lastRun }.map { it.second }
            summary[type] = mapOf("count" to v.size, "min" to (v.minOrNull() ?: 0), "max" to (v.maxOrNull() ?: 0),
                "avg" to (if (v.isEmpty()) 0 else v.sum() / v.size))
        }
        healthSink?.success(mapOf("type" to "historySummary", "values" to summary, "timestamp" to System.currentTimeMillis()))
        return summary
    }

    companion object {
        private const val TAG = "QRingPlugin"
        private const val CHANNEL = "g_df/mi_brand"
        /**
         * Upper bound on waiting for the ring's interval SpO2 answer before the history is sent
         * without it.
         */
        private const val SPO2_WAIT_MS = 3_000L
    }
}
