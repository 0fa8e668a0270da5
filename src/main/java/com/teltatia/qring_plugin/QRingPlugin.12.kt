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
 * Flutter plugin bridging the QRing BLE SDK to Dart.
 *
 *  - MethodChannel: device scan, connect/disconnect, history sync
 *  - EventChannels: scan results, connection state, health data
 */
class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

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

    // Pending firmware read result, resolved by the characteristic_read
    // broadcast. The latest firmware version is cached in firmwareVersion.
    // The broadcast (set in the receiver) and Dart's read (read in
    // readFirmware) are on different threads, so @Volatile guarantees
    // visibility without locking.
    @Volatile private var firmwareVersion: String? = null
    private var firmwareResult: MethodChannel.Result? = null

    // True while a history sync is in progress; reset on each new connection.
    @Volatile private var historySyncing = false

    // Periodic battery poll while connected
    private var monitorRunnable: Runnable? = null

    // Receiver for bond-state changes (ACTION_BOND_STATE_CHANGED).
    private var bondReceiver: BroadcastReceiver? = null

    // Per-MAC record of declined bond prompts. If the user declines the
    // system pairing dialog we don't ask again.
    private fun bondPrefs(): SharedPreferences? =
        application?.getSharedPreferences("qring_bond", Context.MODE_PRIVATE)

    /**
     * A null MAC never counts as declined, so bonding is still attempted.
     */
    private fun isBondDeclined(mac: String?): Boolean =
        mac != null && bondPrefs()?.getBoolean("declined_$mac", false) == true

    private fun setBondDeclined(mac: String?, declined: Boolean) {
        bondPrefs()?.edit()?.putBoolean("declined_$mac", declined)?.apply()
    }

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

    private fun registerBondReceiver() {
        val app = application ?: return
        // Registration is idempotent, so a second attach does not add a duplicate receiver.
        if (bondReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val device: BluetoothDevice =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                val mac = device.address ?: return
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                Log.d(TAG, "[QR] bond event: state=$state prev=$prev")
                when (state) {
                    BluetoothDevice.BOND_BONDED -> {
                        // A successful bond clears any earlier decline for this MAC.
                        setBondDeclined(mac, false)
                        Log.d(TAG, "[QR] bond: paired")
                    }
                    BluetoothDevice.BOND_NONE -> {
                        // BOND_NONE counts as a decline only when it follows BOND_BONDING.
                        // Removing an existing bond (BONDED -> NONE) does not block future
                        // prompts.
                        if (prev == BluetoothDevice.BOND_BONDING) {
                            // Pairing attempt ended without a bond (declined or failed).
                            setBondDeclined(mac, true)
                            Log.d(TAG, "[QR] bond: declined or failed, will not ask again")
                        }
                    }
                }
            }
        }
        bondReceiver = receiver
        // Bond-state broadcasts come from the system Bluetooth stack, outside this app, so the
        // receiver is registered as exported.
        ContextCompat.registerReceiver(
            app,
            receiver,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    private fun unregisterBondReceiver() {
        val app = application ?: return
        bondReceiver?.let {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // that case is ignored.
            try { app.unregisterReceiver(it) } catch (_: IllegalArgumentException) {}
        }
        bondReceiver = null
    }

    // Forwards the SDK's local connection-state broadcasts to the
    // connection-state EventChannel.
    private var connectionReceiver: BroadcastReceiver? = null

    private fun registerConnectionReceiver() {
        val app = application ?: return
        if (connectionReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val mac = intent.getStringExtra("ADDRESS")
                val device: BluetoothDevice? = intent.getParcelableExtra("DEVICE")
                when (intent.action) {
                    "com.qc.sdk.ble.start_connect" -> {
                        connectionSink?.success(
                            mapOf(
                                "state" to "connecting",
                                "mac" to (mac ?: device?.address ?: ""),
                                "name" to device?.name
                            )
                        )
                    }
                    "com.qc.sdk.ble.gatt_connected" -> {
                        // A fresh link starts from a clean state: drop any
                        // leftover sync flag, cached firmware and queued
                        // BLE work from the previous connection.
                        historySyncing = false
                        // Clearing the cache forces readFirmware to query the new link instead of
                        // returning a version read from the previously connected ring.
                        firmwareVersion = null
                        try { BleThreadManager.getInstance().clean() } catch (e: Exception) {
                            Log.w(TAG, "BleThreadManager clean failed: ${e}")
                        }
                        connectionSink?.success(
                            mapOf(
                                "state" to "connected",
                                "mac" to (mac ?: device?.address ?: ""),
                                "name" to device?.name
                            )
                        )
                        // Request a bond a few seconds after connecting,
                        // unless the user already declined pairing.
                        val bondMac = mac ?: device?.address ?: lastConnectedMac
                        // The declined flag is checked when the 4 s delay fires, not at connect
                        // time, so a decline recorded in between is still honoured. bondMac falls
                        // back to lastConnectedMac when the broadcast carries no address.
                        mainHandler.postDelayed({
                            try {
                                if (isBondDeclined(bondMac)) {
                                    Log.d(TAG, "[QR] bleCreateBond skipped: pairing was declined")
                                } else {
                                    BleOperateManager.getInstance().bleCreateBond()
                                    Log.d(TAG, "[QR] bleCreateBond requested (connected+4s)")
                                }
                            } catch (e: Exception) {
                                Log.w(TAG, "bleCreateBond failed: $e")
                            }
                        }, 4000L)
                        startKeepAliveService()
                    }
                    "com.qc.sdk.ble.service_discovered" -> {
                        // Services are known now: enable the large-data notify.
                        try {
                            // The large-data notify can be enabled only once services are known. A
                            // failure is reported but does not stop the firmware read and battery
                            // poll below.
                            LargeDataHandler.getInstance().initEnable()
                            Log.d(TAG, "[QR-sync] serial-port notify enabled (service discovered)")
                            emitDiag("service discovered: initEnable ok")
                        } catch (e: Exception) {
                            Log.w(TAG, "LargeDataHandler initEnable failed: $e")
                            emitDiag("service discovered: initEnable failed (${e.javaClass.simpleName})")
                        }
                        // Read the firmware revision and start the battery poll.
                        CommandHandle.getInstance().execReadCmd(
                            CommandHandle.getInstance().readFmRequest
                        )
                        // startAutoMonitor returns early when a poll is already running, so a
                        // repeated service_discovered does not start a second loop.
                        startAutoMonitor()
                        runTempDiagProbe()
                    }
                    "com.qc.sdk.ble.gatt_disconnected" -> {
                        stopAutoMonitor()
                        removeRealtimeHeart()
                        connectionSink?.success(
                            mapOf(
                                "state" to "disconnected",
                                "mac" to (mac ?: device?.address ?: ""),
                                "name" to device?.name
                            )
                        )
                    }
                    "com.qc.sdk.ble.characteristic_read" -> {
                        val uuid = intent.getStringExtra("CHARACTER_UUID")
                        val value = intent.getByteArrayExtra("VALUE")
                        // UUID strings may differ in case, so the comparison ignores case.
                        if (uuid != null && value != null &&
                            uuid.equals(Constants.CHAR_FIRMWARE_REVISION.toString(), ignoreCase = true)
                        ) {
                            // The characteristic is raw bytes decoded as UTF-8. Trimming drops
                            // padding and whitespace around the version text.
                            val text = String(value, Charsets.UTF_8).trim()
                            Log.d(TAG, "firmware read: '$text'")
                            // Cache for the getFirmwareVersion method call,
                            // resolve any pending read, and push to Dart.
                            firmwareVersion = text
                            // Resolve the pending read, then clear it. A Flutter Result may be
                            // answered only once, so a later broadcast must not reply to the same
                            // call again.
                            firmwareResult?.success(text)
                            firmwareResult = null
                            healthSink?.success(
                                mapOf(
                                    "type" to "firmwareVersion",
                                    "values" to mapOf("version" to text),
                                    "timestamp" to System.currentTimeMillis()
                                )
                            )
                        }
                    }
                }
            }
        }
        connectionReceiver = receiver
        val filter = IntentFilter().apply {
            addAction("com.qc.sdk.ble.start_connect")
            addAction("com.qc.sdk.ble.gatt_connected")
            addAction("com.qc.sdk.ble.service_discovered")
            addAction("com.qc.sdk.ble.gatt_disconnected")
            addAction("com.qc.sdk.ble.characteristic_read")
        }
        // The SDK sends these actions through LocalBroadcastManager, which delivers only to
        // receivers registered with it. A receiver registered on the Context would never see them.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter)
    }

    private fun unregisterConnectionReceiver() {
        val app = application ?: return
        connectionReceiver?.let {
            try { LocalBroadcastManager.getInstance(app).unregisterReceiver(it) }
            catch (_: IllegalArgumentException) {}
        }
        connectionReceiver = null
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

    private fun readFirmware(result: MethodChannel.Result) {
        // The connection is checked before the cache, so a cached version is never returned while
        // disconnected.
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        firmwareVersion?.let {
            // Already read this session — return the cached snapshot.
            result.success(it)
            return
        }
        // The SDK reads it asynchronously; capture the response here and
        // resolve when the characteristic_read broadcast arrives.
        firmwareResult = result
        CommandHandle.getInstance().execReadCmd(CommandHandle.getInstance().readFmRequest)
    }

    /** Reads the battery level and pushes it to the health-data stream. */
    private fun readBattery() {
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected()) {
            return
        }
        CommandHandle.getInstance().executeReqCmd(
            SimpleKeyReq(3.toByte()),
            object : ICommandResponse<BatteryRsp> {
                override fun onDataResponse(resp: BatteryRsp) {
                    healthSink?.success(
                        mapOf(
                            "type" to "battery",
                            "values" to mapOf(
                                "battery" to resp.batteryValue,
                                "charging" to if (resp.isCharging) 1 else 0
                            ),
                            "timestamp" to System.currentTimeMillis()
                        )
                    )
                }
            }
        )
    }

    // Poll the battery: read it now, then again every 30 seconds while
    // connected.
    private fun startAutoMonitor() {
        if (monitorRunnable != null) return
        monitorRunnable = object : Runnable {
            override fun run() {
                // The loop stops itself once the link is gone, so no explicit stop is needed when
                // a disconnect broadcast is missed.
                if (!BleOperateManager.getInstance().isConnected()) {
                    stopAutoMonitor(); return
                }
                readBattery()
                // Re-posting `this` keeps the same Runnable instance, which lets stopAutoMonitor
                // cancel it through removeCallbacks.
                mainHandler.postDelayed(this, 30_000L)
            }
        }
        // The first battery read runs immediately rather than after 30 s.
        monitorRunnable?.run()
    }

    private fun stopAutoMonitor() {
        monitorRunnable?.let { mainHandler.removeCallbacks(it) }
        monitorRunnable = null
    }

    // Local midnight of the day `dayAgo` days before today, in ms.
    fun dayZeroMillis(dayAgo: Int): Long {
        // Calendar.add rolls across month and year boundaries. dayAgo = 0 gives today's 00:00 and
        // 1 gives yesterday's 00:00, both in the device's default time zone.
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -dayAgo)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**
     * Turns a SleepDisplay into a per-night record: total and per-phase
     * minutes plus the list of segments.
     *
     * Only segments with sleepEnd>sleepStart are kept; durMin = (end-start)/60.
     *
     * Returns null if there are no segments or the total sleep is zero.
     */
    private fun sleepToRecord(sd: SleepDisplay): Map<String, Any>? {
        val segs = sd.list
        if (segs.isNullOrEmpty()) {
            Log.d(TAG, "[QR-sync] sleep parsed: EMPTY (no segments)")
            return null
        }
        var total = 0L; var deep = 0L; var light = 0L; var rem = 0L; var awake = 0L
        // wakeTime is in seconds. For example, 1_000 becomes 1_000_000 ms.
        val dateRaw = sd.wakeTime.toLong() * 1000L  // wake time, seconds -> ms
        // Zero-length and reversed segments are dropped before summing.
        val keep = segs.filter { it.sleepEnd > it.sleepStart }
        val detail = keep.map { seg ->
            val durMin = (seg.sleepEnd - seg.sleepStart).toLong() / 60L
            total += durMin
            when (sleepPhase(seg.type)) {
                "deep" -> deep += durMin; "rem" -> rem += durMin; "awake" -> awake += durMin
                else -> light += durMin
            }
            mapOf("d" to durMin, "p" to sleepPhase(seg.type))
        }
        // Total can be 0 even with kept segments when every one is under a minute. That night is
        // then reported as empty.
        if (total <= 0) {
            Log.d(TAG, "[QR-sync] sleep parsed: EMPTY (totalMin=0, ${detail.size} segs)")
            return null
        }
        Log.d(TAG, "[QR-sync] sleep parsed: total=${total}min deep=${deep}min wakeTs=$dateRaw segments=${detail.size}")
        return mapOf(
            "time" to dateRaw,
            "total" to total.toInt(),
            "deep" to deep.toInt(),
            "light" to light.toInt(),
            "rem" to rem.toInt(),
            "awake" to awake.toInt(),
            "segs" to detail
        )
    }

    /**
     * Only types 1, 3 and 4 map to named phases. Every other value, including unknown ones, counts
     * as light sleep.
     */
    private fun sleepPhase(type: Int): String = when (type) { 1 -> "deep"; 4 -> "rem"; 3 -> "awake"; else -> "light" }

    private class AlarmCapture : ReadAlarmRsp() {
        @Volatile var raw: ByteArray? = null
        override fun acceptData(data: ByteArray): Boolean {
            // The bytes are copied before parsing, so `raw` keeps the frame even if the parent
            // parser throws, and later changes to the caller's buffer do not affect it. A parse
            // exception is reported as false.
            raw = data.copyOf()
            return try { super.acceptData(data) } catch (e: Exception) { false }
        }
    }

    // Read request for key 0x3B (palm screen) with sub-data 1, 2.
    private class TouchOnlyReadReq : MixtureReq(59.toByte()) {
        init { subData = byteArrayOf(0x01.toByte(), 0x02.toByte()) }
    }

    private class PalmCapture : PalmScreenRsp() {
        @Volatile var raw: ByteArray? = null
        override fun acceptData(data: ByteArray): Boolean {
            // The bytes are copied before parsing. Unlike AlarmCapture, parse exceptions propagate
            // to the caller.
            raw = data.copyOf()
            return super.acceptData(data)
        }
    }

    /**
     * Decodes one packed-BCD byte. For example, 0x25 gives 2 * 10 + 5 = 25. Masking with 0xFF
     * first keeps bytes above 0x7F from being sign-extended.
     */
    private fun bcd(b: Byte): Int = ((b.toInt() and 0xFF) shr 4) * 10 + (b.toInt() and 0x0F)

    companion object {
        private const val TAG = "QRingPlugin"
        private const val CHANNEL = "g_df/mi_brand"
    }
}
