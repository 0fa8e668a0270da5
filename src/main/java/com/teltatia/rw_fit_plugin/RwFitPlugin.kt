/*
 * Connects a Flutter app to a BLE ring through the DHBleSdk. One MethodChannel carries commands,
 * and six EventChannels (scan, connection, health, sync, photo, sport) stream what the device
 * pushes back. Each event channel's listen and cancel handlers store or clear a sink field, and
 * SDK callbacks hop to the main-thread handler before they write to a sink or answer a Dart
 * Result. Request/response calls park their Result in a PendingOp, or in the two HID fields, and
 * the matching SDK callback or a timeout resolves it. Scan results are cached by MAC for
 * connecting, the capability bean from the connect handshake is kept for later queries, and the
 * outcome of each OS pairing request is remembered per MAC in shared preferences.
 */
package com.teltatia.rw_fit_plugin

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.example.blesdk.DHBleSdk
import com.example.blesdk.bean.function.AlarmRemainderBean
import com.example.blesdk.bean.function.BrightScreenLedBean
import com.example.blesdk.bean.function.BrightVibrationBean
import com.example.blesdk.bean.function.CallRemindBean
import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.FirmVersionBean
import com.example.blesdk.bean.function.MsgPushBean
import com.example.blesdk.bean.function.MuslimGoalModeBean
import com.example.blesdk.bean.function.PersonBean
import com.example.blesdk.bean.function.PowerBean
import com.example.blesdk.bean.function.SupportMenuBean
import com.example.blesdk.bean.function.SwitchStatusBean
import com.example.blesdk.bean.function.VideoHidBean
import com.example.blesdk.bean.sync.BloodOxySyncBean
import com.example.blesdk.bean.sync.BloodPressSyncBean
import com.example.blesdk.bean.sync.BloodSugarSyncBean
import com.example.blesdk.bean.sync.BodyTempSyncBean
import com.example.blesdk.bean.sync.BreatheSyncBean
import com.example.blesdk.bean.sync.HealthDataSyncBean
import com.example.blesdk.bean.sync.HeartRateSyncBean
import com.example.blesdk.bean.sync.HrvSyncBean
import com.example.blesdk.bean.sync.MuslimCountItemBean
import com.example.blesdk.bean.sync.MuslimCountSyncBean
import com.example.blesdk.bean.sync.NewSportBean
import com.example.blesdk.bean.sync.PressureSyncBean
import com.example.blesdk.bean.sync.SleepSyncBean
import com.example.blesdk.bean.sync.SportDataPushBean
import com.example.blesdk.bean.sync.SportResultBean
import com.example.blesdk.bean.sync.StepSyncBean
import com.example.blesdk.ble.ScanBleService
import com.example.blesdk.ble.bean.BleDevice
import com.example.blesdk.blering.RingBleDataManager
import com.example.blesdk.blering.RingBleError
import com.example.blesdk.blering.RingConnectBleCallback
import com.example.blesdk.callback.HealthDataSyncCallback
import com.example.blesdk.callback.ScanDeviceCallback
import com.example.blesdk.callback.data.AlarmCallback
import com.example.blesdk.callback.data.FindDeviceCallback
import com.example.blesdk.callback.data.FirmwareCallback
import com.example.blesdk.callback.data.HealthDataBroCallback
import com.example.blesdk.callback.data.MuslimCountSwitchCallback
import com.example.blesdk.callback.data.MuslimGoalCallback
import com.example.blesdk.callback.data.PowerCallback
import com.example.blesdk.callback.data.Sport3ResultCallback
import com.example.blesdk.callback.data.SportDataPushCallback
import com.example.blesdk.callback.data.SportGetControlCallback
import com.example.blesdk.callback.data.TakePhotoCallback
import com.example.blesdk.callback.data.VibrationCountCallback
import com.example.blesdk.callback.data.VideoHidCallback
import com.example.blesdk.callback.status.CommonStatusCallback
import com.example.blesdk.callback.status.MuslimCountCleanCallback
import com.example.blesdk.callback.status.SportControlCallback
import com.example.blesdk.utils.BleActivityMode
import com.example.blesdk.utils.BlueToothUtils
import com.example.blesdk.utils.WorkoutControlType

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.Calendar

/**
 * Acts as the Flutter engine plugin, the handler for every method call and an activity observer.
 * The activity is used only as a fallback context when the engine's application context is
 * missing.
 */
class RwFitPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Assigned in onAttachedToEngine. onMethodCall and onDetachedFromEngine rely on attach having
     * run first, or the lateinit access throws.
     */
    private lateinit var methodChannel: MethodChannel
    /**
     * The channels are kept in fields so their stream handlers stay referenced for the plugin's
     * lifetime. Only their sinks are read elsewhere.
     */
    private var scanChannel: EventChannel? = null
    private var connectionChannel: EventChannel? = null
    private var healthChannel: EventChannel? = null
    private var syncChannel: EventChannel? = null
    private var photoChannel: EventChannel? = null
    private var sportChannel: EventChannel? = null

    /**
     * The application context from the engine binding. Bond preferences and the bond receiver both
     * need it, and they silently do nothing while it is null.
     */
    private var context: Context? = null
    private var activity: Activity? = null
    /**
     * Holds the one registered bond-state receiver, so registering twice is skipped and
     * unregistering knows what to remove.
     */
    private var bondReceiver: BroadcastReceiver? = null

    /**
     * Each sink is non-null only while a Dart listener is subscribed. Every emit goes through ?.,
     * so events sent with no listener are dropped, not queued.
     */
    private var scanSink: EventChannel.EventSink? = null
    private var connectionSink: EventChannel.EventSink? = null
    private var healthSink: EventChannel.EventSink? = null
    private var syncSink: EventChannel.EventSink? = null
    private var photoSink: EventChannel.EventSink? = null

    /**
     * EventSink and Result must be used on the platform main thread, and SDK callbacks may arrive
     * on other threads, so every reply and emit is posted here. The PendingOp timeouts are
     * scheduled on this handler too.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // The name filter of the running scan (startScan's filterName)
    private var scanFilter: String? = null

    // Cache scanned devices by MAC so connect can find them
    private val scannedDevices = mutableMapOf<String, BleDevice>()

    companion object {
        private const val TAG = "RwFitPlugin"
    }

    // -------------------------------------------------------------------------
    // FlutterPlugin
    // -------------------------------------------------------------------------

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Must be set before registerBondReceiver, which returns without registering when context
        // is null.
        context = binding.applicationContext
        // Track bond-state changes for the pairing prompt.
        registerBondReceiver()

        // The channel name must match the name the Dart side opens, or calls never reach
        // onMethodCall.
        methodChannel = MethodChannel(binding.binaryMessenger, "rw_fit_plugin")
        methodChannel.setMethodCallHandler(this)

        // All six event channels follow the same pattern: onListen stores the sink and onCancel
        // nulls it. A re-listen simply replaces the stored sink.
        scanChannel = EventChannel(binding.binaryMessenger, "rw_fit_plugin/scan")
        scanChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                scanSink = events
            }
            override fun onCancel(arguments: Any?) {
                scanSink = null
            }
        })

        connectionChannel = EventChannel(binding.binaryMessenger, "rw_fit_plugin/connection")
        connectionChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                connectionSink = events
            }
            override fun onCancel(arguments: Any?) {
                connectionSink = null
            }
        })

        healthChannel = EventChannel(binding.binaryMessenger, "rw_fit_plugin/health")
        healthChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                healthSink = events
            }
            override fun onCancel(arguments: Any?) {
                healthSink = null
            }
        })

        syncChannel = EventChannel(binding.binaryMessenger, "rw_fit_plugin/sync")
        syncChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                syncSink = events
            }
            override fun onCancel(arguments: Any?) {
                syncSink = null
            }
        })

        photoChannel = EventChannel(binding.binaryMessenger, "rw_fit_plugin/photo")
        photoChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                photoSink = events
            }
            override fun onCancel(arguments: Any?) {
                photoSink = null
            }
        })

        sportChannel = EventChannel(binding.binaryMessenger, "rw_fit_plugin/sport")
        sportChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                // sportSink is declared further down the class. Property order does not matter
                // here because the handler only runs after construction has finished.
                sportSink = events
            }
            override fun onCancel(arguments: Any?) {
                sportSink = null
            }
        })
    }

    /**
     * Only the method handler and the bond receiver are released here. The receiver is removed
     * while context is still set, because unregisterBondReceiver returns early without one.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        unregisterBondReceiver()
    }

    // -------------------------------------------------------------------------
    // ActivityAware
    // -------------------------------------------------------------------------

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Only read by onMethodCall, and only when the application context is null.
        activity = binding.activity
    }

    /**
     * Cleared during a configuration change and restored in onReattachedToActivityForConfigChanges
     * with the recreated activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    // -------------------------------------------------------------------------
    // MethodChannel handler
    // -------------------------------------------------------------------------

    override fun onMethodCall(call: MethodCall, result: Result) {
        // The application context is preferred and the activity is the fallback. If both are null,
        // the call fails with NO_CONTEXT before any SDK work runs.
        val ctx = context ?: activity ?: run {
            result.error("NO_CONTEXT", "No activity or context", null)
            return
        }
        // Most write branches answer success right after handing the command to the SDK, without
        // waiting for the device. Read branches, and those routed to PendingOp helpers, answer
        // later from an SDK callback or a timeout.
        when (call.method) {

            // ── Init ────────────────────────────────────────────────────────
            "initSdk" -> {
                // Order matters: the SDK and scan service are initialised before any callback is
                // attached. The photo subscription made here stays for the plugin's lifetime, so
                // device photo events only reach Dart after initSdk has run.
                DHBleSdk.initSDK(ctx)
                ScanBleService.getService().initBle(ctx)
                DHBleSdk.setConnectBleCallback(ringConnectCallback)
                DHBleSdk.subscribeData(takePhotoCallback)
                result.success(null)
            }

            "getSdkVersion" -> result.success(DHBleSdk.getSDKVersion())

            // ── Scan ────────────────────────────────────────────────────────
            "startScan" -> {
                // A missing filterName becomes null, and scanCallback then reports every device.
                val filterName = call.argument<String?>("filterName")
                // Clearing the cache means connect only finds devices reported by this scan or
                // added by connectDirect.
                scannedDevices.clear()
                ScanBleService.getService().initBle(ctx)
                ScanBleService.getService().registerScanBleCallback(scanCallback)
                // The filter is stored before the scan starts, so the first onScanDevice already
                // sees it. It is applied in scanCallback; no name filter is passed to startScan.
                scanFilter = filterName
                ScanBleService.getService().startScan(true, null)
                result.success(null)
            }

            "stopScan" -> {
                // The scanned-device cache is left intact, so connect still works after the scan
                // stops.
                ScanBleService.getService().stopScan()
                result.success(null)
            }

            // ── Connect ─────────────────────────────────────────────────────
            "connect" -> {
                val mac = call.argument<String>("mac")
                if (mac == null) {
                    result.error("INVALID_ARGS", "mac is null", null)
                    return
                }

                // The lookup is an exact string match on the key that scanCallback stored, so the
                // MAC's letter case must match what the scan reported.
                val bleDevice = scannedDevices[mac]
                if (bleDevice == null) {
                    result.error("DEVICE_NOT_FOUND",
                        "Device $mac not in scan results. Run startScan first.", null)
                    return
                }

                // The connection callback is set again before each connect, so connection events
                // keep flowing to the connection channel even if initSdk was called long before.
                DHBleSdk.setConnectBleCallback(ringConnectCallback)
                DHBleSdk.connectDeviceWithModel(bleDevice)
                result.success(null)  // result means "connect request sent"; real outcome via EventChannel
            }

            // Connect a device that was not seen in the current scan; a
            // BleDevice is built from the given mac and name.
            "connectDirect" -> {
                // A null mac is rejected with INVALID_ARGS. A missing name becomes an empty
                // string.
                val mac = call.argument<String>("mac")
                if (mac == null) {
                    result.error("INVALID_ARGS", "mac is null", null)
                    return
                }
                val name = call.argument<String?>("name") ?: ""
                // A device already cached from a scan is reused as is. Otherwise a new BleDevice
                // is filled from the arguments, and a throwing constructor is reported as
                // CONSTRUCT_FAIL instead of escaping the handler.
                val device = scannedDevices[mac] ?: try {
                    val d = BleDevice()
                    d.bleMac = mac
                    d.bleName = name
                    d.bleRssi = -70
                    d
                } catch (e: Exception) {
                    result.error("CONSTRUCT_FAIL", "Cannot create BleDevice: ${e.message}", null)
                    return
                }
                // Caching the device lets a later plain connect for the same mac succeed without a
                // new scan.
                scannedDevices[mac] = device
                DHBleSdk.setConnectBleCallback(ringConnectCallback)
                DHBleSdk.connectDeviceWithModel(device)
                result.success(null)
            }

            "disconnect" -> {
                // Replies immediately; nothing here waits for the link to drop.
                DHBleSdk.disconnect()
                result.success(null)
            }

            // OS-level bond request. If the user declines the pairing dialog
            // the MAC is remembered as "declined" and not prompted again
            // unless `force` is true.
            "createBond" -> {
                val mac = call.argument<String>("mac")
                if (mac == null) { result.error("INVALID_ARGS", "mac is null", null); return }
                // An absent or null force counts as false, so a MAC marked declined is skipped.
                val force = call.argument<Boolean?>("force") ?: false
                // requestBond answers false when the MAC is marked declined, already bonded, or
                // the request throws. True only means the OS accepted the request, not that
                // pairing finished.
                result.success(requestBond(mac, force))
            }

            "isBonded" -> {
                val mac = call.argument<String>("mac")
                if (mac == null) { result.error("INVALID_ARGS", "mac is null", null); return }
                // A case-insensitive check against the adapter's bonded set; any failure reads as
                // false.
                result.success(isBonded(mac))
            }

            "isConnected" -> result.success(DHBleSdk.isBleConnected())

            // ── Read ────────────────────────────────────────────────────────
            "getFirmwareVersion" -> {
                // A one-shot subscription: the callback is subscribed before the read is sent,
                // answers once from onResult or onFail, and then disposes itself so later firmware
                // replies do not reach this Result.
                DHBleSdk.subscribeData(object : FirmwareCallback {
                    override fun onResult(data: FirmVersionBean?) {
                        // The reply is posted because it must run on the main thread. dispose runs
                        // on the callback's own thread right away. A null bean answers null.
                        mainHandler.post { result.success(data?.deviceNo) }
                        DHBleSdk.dispose(this)
                    }
                    override fun onFail(errorCode: Int) {
                        mainHandler.post { result.error("FW_FAIL", "Error $errorCode", null) }
                        DHBleSdk.dispose(this)
                    }
                    override fun onSuccess() {}
                })
                DHBleSdk.getFirmwareVersionJL()
            }

            "getBattery" -> {
                // Same one-shot pattern as the firmware read. Only the power field is returned, or
                // null when the bean is null.
                DHBleSdk.subscribeData(object : PowerCallback {
                    override fun onResult(data: PowerBean?) {
                        mainHandler.post { result.success(data?.power) }
                        DHBleSdk.dispose(this)
                    }
                    override fun onFail(errorCode: Int) {
                        mainHandler.post { result.error("BATTERY_FAIL", "Error $errorCode", null) }
                        DHBleSdk.dispose(this)
                    }
                    override fun onSuccess() {}
                })
                DHBleSdk.getPowerJL()
            }

            // Battery percent together with the charging status.
            "getBatteryInfo" -> {
                // Shares getPowerJL with getBattery. Each call subscribes its own PowerCallback,
                // and each callback disposes itself after its first reply.
                DHBleSdk.subscribeData(object : PowerCallback {
                    override fun onResult(data: PowerBean?) {
                        mainHandler.post {
                            // A null bean answers null, not a map with null values, so Dart can
                            // tell "no data" from a partial reading.
                            if (data != null) {
                                result.success(mapOf(
                                    "percent" to data.power,
                                    "powerStatus" to data.powerStatus,
                                ))
                            } else {
                                result.success(null)
                            }
                        }
                        DHBleSdk.dispose(this)
                    }
                    override fun onFail(errorCode: Int) {
                        mainHandler.post { result.error("BATTERY_FAIL", "Error $errorCode", null) }
                        DHBleSdk.dispose(this)
                    }
                    override fun onSuccess() {}
                })
                DHBleSdk.getPowerJL()
            }

            // ── Write ───────────────────────────────────────────────────────
            "setUserProfile" -> {
                // Absent arguments fall back to fixed defaults: unit 0, gender 1, height 170,
                // weight 70, age 25. Height and weight come over the channel as Double and are
                // narrowed to Float for the bean.
                val profile = PersonBean().apply {
                    measureUnit = call.argument<Int>("unit") ?: 0
                    gender = call.argument<Int>("gender") ?: 1
                    height = call.argument<Double>("height")?.toFloat() ?: 170f
                    weight = call.argument<Double>("weight")?.toFloat() ?: 70f
                    age = call.argument<Int>("age") ?: 25
                }
                // Status listener registered before setUserInfo to log the device's ack, then disposed.
                DHBleSdk.subscribeStatus(object : CommonStatusCallback {
                    override fun onSuccess() {
                        Log.d(TAG, "setUserProfile: onSuccess — device ACKed the PersonBean")
                        DHBleSdk.dispose(this)
                    }
                    override fun onFail(errorCode: Int) {
                        Log.w(TAG, "setUserProfile: onFail=$errorCode — device did NOT ack the PersonBean")
                        DHBleSdk.dispose(this)
                    }
                })
                DHBleSdk.setUserInfo(profile)
                // Dart gets success before the device acknowledges. The ack or failure only
                // reaches the log through the status callback above.
                result.success(null)
            }

            "setTimeFormat" -> {
                // The format integer is passed through unchanged; 0 is used when the argument is
                // absent.
                val format = call.argument<Int>("format") ?: 0
                DHBleSdk.ringSetTimeformat(format)
                result.success(null)
            }

            // Timed measurement for one health key, all day long.
            "setMonitorInterval" -> {
                // Defaults when arguments are absent: key "hr", enabled, interval 60.
                val key = call.argument<String>("key") ?: "hr"
                val open = call.argument<Boolean>("isOpen") ?: true
                val interval = call.argument<Int>("interval") ?: 60
                // A DrinkReminderBean carries the schedule. Its window is fixed at 00:00 to 23:59,
                // so only the enabled flag and remindDuration vary between calls.
                val bean = DrinkReminderBean().apply {
                    setOpen(open)
                    remindDuration = interval
                    startHour = 0
                    startMin = 0
                    endHour = 23
                    endMin = 59
                }
                // An unknown key matches no branch, so nothing is sent, yet the call below still
                // answers success.
                when (key) {
                    "hr" -> DHBleSdk.setTimedHeartRateJL(bean)
                    "bo" -> DHBleSdk.setTimedBloodOxygenJL(bean)
                    "bp" -> DHBleSdk.setTimedBloodPressureJL(bean)
                    "hrv" -> DHBleSdk.setTimedHRVJL(bean)
                    "bs" -> DHBleSdk.setTimedBloodSugarJL(bean)
                    "stress" -> DHBleSdk.setTimedStressJL(bean)
                }
                result.success(null)
            }

            "setDisplayBrightness" -> {
                // The level defaults to 2. Any level above 0 turns the LED on at that level; for
                // example, 3 gives lcdLevel 3 with isOpen true. A level of 0 or below sends isOpen
                // false.
                DHBleSdk.setRingLedLevel(BrightScreenLedBean().apply {
                    val lvl = call.argument<Int?>("level") ?: 2
                    lcdLevel = lvl
                    isOpen = lvl > 0
                })
                result.success(null)
            }

            "setDisplayWearingHand" -> {
                val hand = call.argument<Int?>("hand") ?: 0
                // Only hand == 1 sends true. Every other value, including the default 0, sends
                // false.
                DHBleSdk.setRingWearHand(hand == 1)
                result.success(null)
            }

            "setDisplayNightMode" -> {
                // Build a DNDModelBean and send it through the SDK's non-public sendData via reflection
                val enabled = call.argument<Boolean?>("enabled") ?: false
                // Defaults give a disabled window from 22:00 to 07:00 when the Dart side omits
                // values.
                val startH  = call.argument<Int?>("startH") ?: 22
                val startM  = call.argument<Int?>("startM") ?: 0
                val endH    = call.argument<Int?>("endH") ?: 7
                val endM    = call.argument<Int?>("endM") ?: 0
                // The whole reflective chain sits in one try. A missing class, method, field or
                // enum constant is logged and skipped, and the Dart call still answers success
                // below.
                try {
                    // The bean class is loaded by name and built through its no-argument
                    // constructor, which must exist or the catch below runs.
                    val cls   = Class.forName("com.example.blesdk.bean.function.DNDModelBean")
                    val bean  = cls.getDeclaredConstructor().newInstance()

                    // Setters may live on DNDModelBean itself or on a superclass — walk up the hierarchy
                    fun setter(target: Any, cl: Class<*>, method: String, type: Class<*>, value: Any) {
                        // getDeclaredMethod only sees methods declared on that exact class, so the
                        // loop climbs superclasses until one matches. If none does, the setter
                        // quietly does nothing. Int::class.java and Boolean::class.java are the
                        // primitive types, which match setters that take int or boolean; invoke
                        // unboxes the value.
                        var cur: Class<*>? = cl
                        while (cur != null) {
                            try {
                                val m = cur.getDeclaredMethod(method, type)
                                m.isAccessible = true
                                m.invoke(target, value)
                                return
                            } catch (_: NoSuchMethodException) { cur = cur.superclass }
                        }
                    }
                    setter(bean, cls, "setOpen",       Boolean::class.java, enabled)
                    setter(bean, cls, "setStartHour",  Int::class.java,     startH)
                    setter(bean, cls, "setStartMin",   Int::class.java,     startM)
                    setter(bean, cls, "setEndHour",    Int::class.java,     endH)
                    setter(bean, cls, "setEndMin",     Int::class.java,     endM)
                    // AllDay is always sent as false, whatever the enabled flag is.
                    setter(bean, cls, "setAllDay",     Boolean::class.java, false)

                    // Generate the BLE command bytes via CmdHelper.getDndWCmdJL()
                    val cmdHelperCls = Class.forName("com.example.blesdk.blering.CmdHelper")
                    // Use the INSTANCE singleton if there is one
                    val instance = try {
                        // If there is no INSTANCE field, instance stays null and invoke treats
                        // getDndWCmdJL as a static method.
                        cmdHelperCls.getDeclaredField("INSTANCE").also { it.isAccessible = true }.get(null)
                    } catch (_: Exception) { null }
                    // The method is looked up with the bean class as its exact parameter type, so
                    // a signature taking a supertype would not match.
                    val getDndMethod = cmdHelperCls.getDeclaredMethod("getDndWCmdJL", cls)
                    getDndMethod.isAccessible = true
                    // The cast assumes the command builder returns a ByteArray. Any other type
                    // throws ClassCastException, which the outer catch logs.
                    val cmdData = getDndMethod.invoke(instance, bean) as ByteArray

                    // sendData(BLE_KEY_NO_DISTURB_RANGE, UPDATE, cmdData, SET_ACK)
                    val bleKeyCls   = Class.forName("com.example.blesdk.blering.BleKey")
                    val keyFlagCls  = Class.forName("com.example.blesdk.blering.BleKeyFlag")
                    val dataTypeCls = Class.forName("com.example.blesdk.blering.SendDataType")
                    // Enum constants are matched by name. first throws NoSuchElementException when
                    // a name is missing, and the outer catch handles that too.
                    val keyVal   = bleKeyCls.enumConstants.first { (it as Enum<*>).name == "BLE_KEY_NO_DISTURB_RANGE" }
                    val typeVal  = keyFlagCls.enumConstants.first { (it as Enum<*>).name == "UPDATE" }
                    val dataVal  = dataTypeCls.enumConstants.first { (it as Enum<*>).name == "SET_ACK" }

                    // The overload is chosen by name and parameter count only; the first
                    // four-parameter sendData found is used.
                    val sendDataMethod = RingBleDataManager::class.java.declaredMethods
                        .firstOrNull { it.name == "sendData" && it.parameterCount == 4 }
                    if (sendDataMethod != null) {
                        sendDataMethod.isAccessible = true
                        // RingBleDataManager is a Kotlin object — get INSTANCE singleton for non-static call
                        val dhInstance = try {
                            RingBleDataManager::class.java.getDeclaredField("INSTANCE")
                                .also { it.isAccessible = true }.get(null)
                        } catch (_: Exception) { null }
                        // The arguments go in the order key, flag, command bytes, data type,
                        // matching the method's parameter order as described above.
                        sendDataMethod.invoke(dhInstance, keyVal, typeVal, cmdData, dataVal)
                        Log.d(TAG, "setDisplayNightMode: sent, enabled=$enabled")
                    } else {
                        Log.w(TAG, "setDisplayNightMode: sendData not found on RingBleDataManager")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "setDisplayNightMode reflection failed: $e")
                }
                // Always success, even when the command was never sent; only the log shows the
                // difference.
                result.success(null)
            }

            "enableMessagePush" -> {
                // Only isAll is set on the bean; every other switch field keeps the bean's
                // default.
                DHBleSdk.setSwitchJL(SwitchStatusBean().apply { isAll = true })
                result.success(null)
            }

            "rebootDevice" -> {
                DHBleSdk.setPowerOffJL(0)   // 0 = reboot, 1 = power off
                result.success(null)
            }

            "factoryReset" -> {
                // Sends setRingFactory with 0 and answers at once, without waiting for the device.
                DHBleSdk.setRingFactory(0)
                result.success(null)
            }

            "powerOff" -> {
                DHBleSdk.setPowerOffJL(1)
                result.success(null)
            }

            // Reads the vibration level / count. Replies with
            // {"level", "count"}, or null on timeout.
            "readVibration" -> readVibration(result)

            // Writes the vibration level / count (level first, count second).
            "writeVibration" -> {
                // Missing values become 0 before being handed to writeVibration, which checks the
                // connection and waits for the ack.
                val level = call.argument<Int>("level") ?: 0
                val count = call.argument<Int>("count") ?: 0
                writeVibration(level, count, result)
            }

            // ── Message push ────────────────────────────────────────────────
            "pushMessage" -> {
                // The timestamp is the phone's current time. msgType is fixed at 0, and missing
                // appId, title or content become empty strings.
                val msg = MsgPushBean().apply {
                    timeMill = System.currentTimeMillis()
                    msgType = 0
                    appId = call.argument<String>("appId") ?: ""
                    title = call.argument<String>("title") ?: ""
                    content = call.argument<String>("content") ?: ""
                }
                DHBleSdk.setPushMsgJL(msg)
                result.success(null)
            }

            // ── Incoming call ───────────────────────────────────────────────
            "pushCall" -> {
                // remindType is fixed at 1 and the time is taken when the call arrives. A missing
                // name or number becomes an empty string.
                DHBleSdk.controlCallRemindJL(
                    CallRemindBean().apply {
                        remindType = 1
                        phoneName = call.argument<String>("name") ?: ""
                        phoneNum = call.argument<String>("number") ?: ""
                        timeMill = System.currentTimeMillis()
                    }
                )
                result.success(null)
            }

            "endCall" -> {
                // The state integer is passed through, with 1 used when the argument is absent.
                DHBleSdk.controlPhoneJL(call.argument<Int>("state") ?: 1)
                result.success(null)
            }

            // ── Alarms ──────────────────────────────────────────────────────
            "readAlarms" -> readAlarms(result)
            "writeAlarms" -> writeAlarms(call.argument<List<Map<String, Any?>>>("alarms"), result)
            "deleteAllAlarms" -> deleteAllAlarms(result)

            // ── HID / remote-capture config ─────────────────────────────────
            "readHidMode" -> readHidMode(result)
            "writeHidMode" -> {
                // Defaults to 0 when the argument is absent or null.
                val hidOpen = call.argument<Int?>("hidOpen") ?: 0
                writeHidMode(hidOpen, result)
            }

            // One-shot health snapshot sync after connect
            "syncSnapshot" -> {
                // Four typed syncs are started back to back, all on the shared syncCallback. Their
                // records arrive later, one event per type, on the sync EventChannel; this reply
                // only means the requests were sent.
                val types = intArrayOf(20, 21, 1, 3)
                for (type in types) {
                    DHBleSdk.syncHealthDataByType(type, syncCallback)
                }
                result.success(null)
            }

            // Full history sync; results arrive on the sync EventChannel
            "syncAllHistory" -> {
                // syncCallback removes itself from the SDK in onSyncFinish, so every sync call
                // must pass it again, as this branch does.
                DHBleSdk.syncAllHealthData(syncCallback)
                result.success(null)
            }

            // ── Realtime measurement ────────────────────────────────────────
            "startRealtime" -> {
                // An absent key becomes an empty string, which keyToCmd maps to its fallback
                // command.
                val healthKey = call.argument<String>("key") ?: ""
                // Subscribe the health broadcast callback before starting the measurement.
                DHBleSdk.subscribeData(healthDataBroCallback)
                // The second argument is the start flag: 1 here starts the measurement and
                // stopRealtime sends 0 for the same command byte.
                DHBleSdk.controlHealthDataJL(keyToCmd(healthKey), 1.toByte())
                result.success(null)
            }
            "stopRealtime" -> {
                // Only the measurement command is sent; healthDataBroCallback stays subscribed
                // after a stop.
                val healthKey = call.argument<String>("key") ?: ""
                DHBleSdk.controlHealthDataJL(keyToCmd(healthKey), 0.toByte())
                result.success(null)
            }

            // ── Device capabilities ─────────────────────────────────────────
            "getCapabilities" -> {
                // Null until the first onRingDidFunctionMenu of this plugin instance. After that
                // it keeps the most recent capability bean.
                val menu = lastCapabilities
                if (menu == null) result.success(null)
                else result.success(capabilitiesToMap(menu))
            }

            "syncTime" -> {
                DHBleSdk.setDateJL()
                result.success(null)
            }

            // ── Tasbih (Muslim Count) ───────────────────────────────────────
            "readTasbihData" -> readTasbihData(result)
            "resetTasbih" -> resetTasbih(result)
            "readTasbihGoal" -> readTasbihGoal(result)
            "writeTasbihGoal" -> writeTasbihGoal(call.argument<Int>("target") ?: 3000, result)
            // Toggles the device's remember switch.
            "setTasbihEnabled" -> setTasbihEnabled(call.argument<Boolean>("enabled") ?: false, result)

            // ── Device find ─────────────────────────────────────────────────
            "findDevice" -> {
                // The device reply value is ignored. The callback disposes itself on its first
                // success or failure, and Dart gets success before either arrives.
                DHBleSdk.subscribeData(object : FindDeviceCallback {
                    override fun onResult(data: Int?) {}
                    override fun onFail(errorCode: Int) { DHBleSdk.dispose(this) }
                    override fun onSuccess() { DHBleSdk.dispose(this) }
                })
                DHBleSdk.controlFindDeviceJL()
                result.success(null)
            }

            // ── Take photo ──────────────────────────────────────────────────
            // `enable` = true sends 1, otherwise 0.
            "appControlTakePhoto" -> {
                // Comparing with true makes a missing or null argument count as false.
                val enable = call.argument<Boolean?>("enable") == true
                DHBleSdk.controlTakePhotoJL(
                    if (enable) 1 else 0
                )
                result.success(null)
            }

            // ── Sport ───────────────────────────────────────────────────────
            // Session control and queries. Live session data and state
            // changes are forwarded on the sport EventChannel.
            "readSportState" -> readSportState(result)
            "readSportHistory" -> readSportHistory(result)
            "sportStart" -> sportControl(call.argument<Int>("code"), WorkoutControlType.Workout_Begin, result)
            "sportPause" -> sportControl(call.argument<Int>("code"), WorkoutControlType.Workout_Pause, result)
            "sportContinue" -> sportControl(call.argument<Int>("code"), WorkoutControlType.Workout_Continue, result)
            "sportStop" -> sportControl(call.argument<Int>("code"), WorkoutControlType.Workout_Finish, result)

            else -> result.notImplemented()
        }
    }

    // -------------------------------------------------------------------------
    // BLE callbacks
    // -------------------------------------------------------------------------

    // Scan: stream device info to Flutter
    private val scanCallback = object : ScanDeviceCallback {
        // A null device is dropped before the filter or the cache is touched.
        override fun onScanDevice(device: BleDevice?) {
            if (device == null) return
            // Only devices whose name holds filterName (any case) are reported, when one is given.
            val filter = scanFilter
            // With no filter or an empty one, every device passes. With a filter, a device whose
            // name is null never passes. For example, filter "ring" matches "SmartRing-01" but not
            // "Band".
            if (!filter.isNullOrEmpty() && device.bleName?.contains(filter, ignoreCase = true) != true) return
            // The device is cached before the event is posted, so connect can find it even when no
            // Dart listener is attached.
            scannedDevices[device.bleMac] = device

            // Hop to the main thread before touching the EventSink.
            mainHandler.post {
                scanSink?.success(
                    mapOf(
                        "name" to (device.bleName ?: ""),
                        "mac" to (device.bleMac ?: ""),
                        "rssi" to device.bleRssi
                    )
                )
            }
        }

        // Scan completion and scan errors are only logged; no event is sent to the scan channel
        // for them.
        override fun onScanFinish() { Log.d(TAG, "Scan finished") }
        override fun onError(code: Int, e: Exception?) {
            Log.e(TAG, "Scan error $code", e)
        }
    }

    // Connect: stream connection state
    private val ringConnectCallback = object : RingConnectBleCallback {

        // Emits a "connecting" event. A null device yields empty name and mac strings rather than
        // dropping the event.
        override fun onRingConnecting(device: BleDevice?) {
            mainHandler.post {
                connectionSink?.success(
                    mapOf(
                        "state" to "connecting",
                        "name" to (device?.bleName ?: ""),
                        "mac" to (device?.bleMac ?: "")
                    )
                )
            }
        }

        // Nothing is emitted here, so a Dart listener sees "connected" only when the capability
        // handshake completes.
        override fun onRingConnected(device: BleDevice?) {
            Log.d(TAG, "Ring connected: ${device?.bleName}")
            // "connected" is emitted once onRingDidFunctionMenu arrives
        }

        // The reason enum is sent as its toString, so the Dart side receives a string, not a code.
        override fun onRingConnectFailed(device: BleDevice?, reason: RingBleError) {
            Log.e(TAG, "Ring connect failed: $reason")
            mainHandler.post {
                connectionSink?.success(
                    mapOf(
                        "state" to "failed",
                        "name" to (device?.bleName ?: ""),
                        "mac" to (device?.bleMac ?: ""),
                        "reason" to reason.toString()
                    )
                )
            }
        }

        // Storing the capabilities before posting means getCapabilities already returns them, even
        // if no connection listener exists or the post has not run yet.
        override fun onRingDidFunctionMenu(device: BleDevice?, supportMenuBean: SupportMenuBean) {
            Log.d(TAG, "onRingDidFunctionMenu: $supportMenuBean")
            lastCapabilities = supportMenuBean

            mainHandler.post {
                connectionSink?.success(
                    mapOf(
                        "state" to "connected",
                        "name" to (device?.bleName ?: ""),
                        "mac" to (device?.bleMac ?: ""),
                        "capabilities" to capabilitiesToMap(supportMenuBean)
                    )
                )
            }
        }
    }

    // Health data: stream the latest realtime value to the health EventChannel.
    // Realtime tasbih counts go to the sync EventChannel instead.
    private val healthDataBroCallback = object : HealthDataBroCallback {
        // msNow is read once and used as the event timestamp for every type. The tasbih branch
        // uses it only when the device time is not positive.
        override fun onResult(data: HealthDataSyncBean?) {
            if (data == null) return
            val msNow = System.currentTimeMillis()

            // Each branch either yields a (type, values) pair for the shared health emit at the
            // end, or returns early after handling the data itself. Unknown data types are
            // dropped.
            val (type, values) = when (data.dataType) {
                0 -> {
                    // Activity broadcasts are only counted in the log and never forwarded.
                    val stepJl = data.stepJLPartData
                    Log.d(TAG, "[RW] activity broadcast items=${stepJl?.size ?: 0}")
                    return
                }
                1 -> {
                    // Each measurement branch keeps only the last item of its part list, and uses
                    // 0 when the list is null or empty.
                    val hrBpm = data.hrPartData?.lastOrNull()?.hr ?: 0
                    "heartRate" to mapOf("hr" to hrBpm)
                }
                3 -> {
                    val boVal = data.boPartData?.lastOrNull()?.bo ?: 0
                    "bloodOxygen" to mapOf("bo" to boVal)
                }
                4 -> {
                    val sbp = data.bpPartData?.lastOrNull()?.sp ?: 0
                    val dbp = data.bpPartData?.lastOrNull()?.dp ?: 0
                    "bloodPressure" to mapOf("sbp" to sbp, "dbp" to dbp)
                }
                8 -> {
                    val stress = data.pressurePartData?.lastOrNull()?.pressure ?: 0
                    "stress" to mapOf("stress" to stress)
                }
                9 -> {
                    // Declared Number so the item's value and the Int fallback 0 can share one
                    // type in the map.
                    val bs: Number = data.tempPartData?.lastOrNull()?.temp ?: 0
                    "bloodSugar" to mapOf("bs" to bs)
                }
                10 -> {
                    // A null tasbih part ends the handler with no event.
                    val item = data.muslimCountPartData ?: return
                    // Values below 1e11 are seconds, larger ones milliseconds
                    val raw = item.timeMills
                    // Example: a raw value of 1_700_000_000 is below 1e11, so it is multiplied to
                    // 1_700_000_000_000 ms. A raw value already at or above 1e11 is kept. Zero or
                    // a negative value falls back to msNow.
                    val timestamp = if (raw > 0L && raw < 100_000_000_000L) raw * 1000L
                        else if (raw > 0L) raw
                        else msNow
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = timestamp
                    // The hour comes from the text before the first colon, so "07:45" gives 7. An
                    // empty or non-numeric string falls back to the local calendar hour of the
                    // timestamp. The result is clamped, so "25:00" gives 23.
                    val hour = (item.hour?.trim()?.split(":")?.firstOrNull()?.toIntOrNull()
                        ?: cal.get(Calendar.HOUR_OF_DAY)).coerceIn(0, 23)
                    // A realtime packet carries one count, so the 24-slot hourly list holds the
                    // whole total in a single hour and zeros elsewhere.
                    val hourly = MutableList(24) { 0 }
                    // A negative count is reported as 0.
                    val total = item.count.coerceAtLeast(0)
                    hourly[hour] = total
                    val event = mapOf(
                        "event" to "muslim_count",
                        "type" to "muslim_count",
                        "total" to total,
                        "hour" to hour,
                        "hourly" to hourly,
                        "timestamp" to timestamp,
                        "realtime" to true,
                    )
                    // Realtime tasbih counts go to the sync channel with realtime=true, so the
                    // Dart side can handle them alongside synced records. The return then skips
                    // the health emit.
                    mainHandler.post {
                        syncSink?.success(event)
                    }
                    return
                }
                13 -> {
                    val hrv = data.hrPartData?.lastOrNull()?.hr ?: 0
                    "hrv" to mapOf("hrv" to hrv)
                }
                else -> return
            }

            // The shared health emit for every branch that did not return early. The value map's
            // keys depend on the type string.
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to type,
                        "values" to values,
                        "timestamp" to msNow
                    )
                )
            }
        }
        override fun onFail(i: Int) {}
        override fun onSuccess() {}
    }

    // Sync: stream bulk history results to the sync EventChannel
    private val syncCallback = object : HealthDataSyncCallback {

        // Progress is forwarded as given; no range check is done here.
        override fun onSyncProgress(progress: Int) {
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "progress", "progress" to progress)
                )
            }
        }

        // The finished event and the removal are posted together, so the listener sees "finished"
        // before the callback is unregistered.
        override fun onSyncFinish() {
            mainHandler.post {
                syncSink?.success(mapOf("event" to "finished"))
                // The next sync registers it again; left registered, it would also stream the
                // records of a later tasbih read.
                DHBleSdk.removeHealthDataCallBack(this)
            }
        }

        // Errors are only forwarded; the callback stays registered until a finish arrives.
        override fun onSyncError(code: Int) {
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "error", "errorCode" to code)
                )
            }
        }

        // Beans with null items contribute nothing. If every bean is empty, the flattened list is
        // empty and no event is sent.
        override fun onSyncHr(hrList: List<HeartRateSyncBean>?) {
            if (hrList.isNullOrEmpty()) return
            val records = hrList.flatMap { bean ->
                bean.items?.mapNotNull { item ->
                    mapOf("time" to item.timeMills, "hr" to item.hr)
                } ?: emptyList()
            }
            if (records.isEmpty()) return
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "heartRate", "records" to records)
                )
            }
        }

        // Same flattening as heart rate, with systolic and diastolic renamed to sbp and dbp.
        override fun onSyncBp(bpList: List<BloodPressSyncBean>?) {
            if (bpList.isNullOrEmpty()) return
            val records = bpList.flatMap { bean ->
                bean.items?.mapNotNull { item ->
                    mapOf("time" to item.timeMills, "sbp" to item.sp, "dbp" to item.dp)
                } ?: emptyList()
            }
            if (records.isEmpty()) return
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "bloodPressure", "records" to records)
                )
            }
        }

        // Same flattening pattern; bloodOxy is sent as "bo".
        override fun onSyncBo(boList: List<BloodOxySyncBean>?) {
            if (boList.isNullOrEmpty()) return
            val records = boList.flatMap { bean ->
                bean.items?.mapNotNull { item ->
                    mapOf("time" to item.timeMills, "bo" to item.bloodOxy)
                } ?: emptyList()
            }
            if (records.isEmpty()) return
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "bloodOxygen", "records" to records)
                )
            }
        }

        // Sleep is not flattened: each bean becomes one record with its own list of segments.
        // Because the input list is not empty, the records list never is, so no emptiness check is
        // needed.
        override fun onSyncSleep(sleepList: List<SleepSyncBean>?) {
            if (sleepList.isNullOrEmpty()) return
            val records = sleepList.map { bean ->
                val segments = bean.items?.map {
                    mapOf("durationMin" to it.len, "type" to it.sleepType)
                } ?: emptyList()
                mapOf(
                    "time" to bean.time,
                    "asleepTime" to bean.asleepTime,
                    "awakeTime" to bean.awakeTime,
                    "totalSleepMin" to bean.totalSleepTime,
                    "segments" to segments
                )
            }
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "sleep", "records" to records)
                )
            }
        }

        // One record per step bean, with daily totals renamed to steps, calories and distance.
        override fun onSyncStep(stepList: List<StepSyncBean>?) {
            if (stepList.isNullOrEmpty()) return
            val records = stepList.map { bean ->
                mapOf(
                    "time" to bean.time,
                    "steps" to bean.totalSteps,
                    "calories" to bean.totalCalorie,
                    "distance" to bean.totalDistance
                )
            }
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "steps", "records" to records)
                )
            }
        }

        // Same flattening pattern as heart rate, keyed "hrv".
        override fun onSyncHrv(hrvList: List<HrvSyncBean>?) {
            if (hrvList.isNullOrEmpty()) return
            val records = hrvList.flatMap { bean ->
                bean.items?.mapNotNull { item ->
                    mapOf("time" to item.timeMills, "hrv" to item.hrv)
                } ?: emptyList()
            }
            if (records.isEmpty()) return
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "hrv", "records" to records)
                )
            }
        }

        // Pressure values are sent under the key "stress", matching the realtime stress event.
        override fun onSyncPressure(pressureList: List<PressureSyncBean>?) {
            if (pressureList.isNullOrEmpty()) return
            val records = pressureList.flatMap { bean ->
                bean.items?.mapNotNull { item ->
                    mapOf("time" to item.timeMills, "stress" to item.pressure)
                } ?: emptyList()
            }
            if (records.isEmpty()) return
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "stress", "records" to records)
                )
            }
        }

        // Same flattening pattern as heart rate, keyed "temp" and sent as the "temperature" event.
        override fun onSyncTemp(tempList: List<BodyTempSyncBean>?) {
            if (tempList.isNullOrEmpty()) return
            val records = tempList.flatMap { bean ->
                bean.items?.mapNotNull { item ->
                    mapOf("time" to item.timeMills, "temp" to item.temp)
                } ?: emptyList()
            }
            if (records.isEmpty()) return
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "temperature", "records" to records)
                )
            }
        }

        override fun onSyncBreath(breathList: List<BreatheSyncBean>?) {
            // Breath data is not forwarded.
        }

        // Same flattening pattern as heart rate; sugar is sent as "bs".
        override fun onSyncBloodSugar(bsList: List<BloodSugarSyncBean>?) {
            if (bsList.isNullOrEmpty()) return
            val records = bsList.flatMap { bean ->
                bean.items?.mapNotNull { item ->
                    mapOf("time" to item.timeMills, "bs" to item.sugar)
                } ?: emptyList()
            }
            if (records.isEmpty()) return
            mainHandler.post {
                syncSink?.success(
                    mapOf("event" to "bloodSugar", "records" to records)
                )
            }
        }

        // Each bean is parsed independently by parseMuslimCountBean, so cumulative and per-item
        // packets can be mixed in one batch.
        override fun onSyncMuslimCount(countList: List<MuslimCountSyncBean>?) {
            if (countList.isNullOrEmpty()) return
            // The last record supplies the headline total, hourly
            // distribution and timestamp; all records are attached too.
            val records = countList.map { bean -> parseMuslimCountBean(bean) }
            // records cannot be empty here because countList was checked above.
            val latest = records.last()
            mainHandler.post {
                syncSink?.success(
                    mapOf(
                        "event" to "muslim_count",
                        "type" to "muslim_count",
                        "total" to latest["total"],
                        "hourly" to latest["hourly"],
                        "timestamp" to latest["timestamp"],
                        "records" to records,
                    )
                )
            }
        }
    }

    // Photo: stream device-triggered photo events
    private val takePhotoCallback = object : TakePhotoCallback {

        // The device value is forwarded as is, including null, with no filtering.
        override fun onResult(value: Int?) {
            Log.d(TAG, "[RW-remote] takePhoto value=$value")
            mainHandler.post {
                photoSink?.success(value)
            }
        }

        // Failures and plain acks are ignored, so only onResult produces photo events.
        override fun onFail(errorCode: Int) {}
        override fun onSuccess() {}
    }

    // Pending Dart results for `readHidMode` / `writeHidMode`. A new
    // request resolves any still-pending one with null.
    private var pendingHidRead: MethodChannel.Result? = null
    /**
     * Each field holds at most one waiting Result. The field is cleared before the Result is
     * answered, so a timeout and a late device reply cannot both answer it.
     */
    private var pendingHidWrite: MethodChannel.Result? = null

    // If the device doesn't answer within the timeout, the pending
    // result resolves with null.
    private val hidReadTimeout = Runnable {
        // Runs 4 s after readHidMode unless the device reply removed it first. The field is
        // cleared before answering, so a late reply then finds nothing pending.
        pendingHidRead?.let {
            pendingHidRead = null
            Log.w(TAG, "[RW-remote] getVideoHidJL timeout")
            it.success(null)
        }
    }
    /**
     * Same rule as the read timeout, but for an unacknowledged write.
     */
    private val hidWriteTimeout = Runnable {
        pendingHidWrite?.let {
            pendingHidWrite = null
            Log.w(TAG, "[RW-remote] setVideoHidJL no ack")
            it.success(null)
        }
    }

    /**
     * One callback serves both directions. onResult resolves the read, onSuccess resolves the
     * write, and onFail resolves only the write, so a pending read can still end through its
     * timeout.
     */
    private val videoHidCallback = object : VideoHidCallback {
        override fun onResult(data: VideoHidBean?) {
            // `getVideoHidJL` reply
            mainHandler.post {
                // The timeout is removed before the pending check, so a reply that arrives with
                // nothing pending still cancels any stale timer.
                mainHandler.removeCallbacks(hidReadTimeout)
                pendingHidRead?.let { pending ->
                    pendingHidRead = null
                    Log.d(TAG, "[RW-remote] getVideoHidJL hidOpen=${data?.hidOpen}")
                    pending.success(data?.hidOpen)
                }
            }
        }

        override fun onSuccess() {
            // `setVideoHidJL` ack — treat as "applied".
            mainHandler.post {
                mainHandler.removeCallbacks(hidWriteTimeout)
                pendingHidWrite?.let { pending ->
                    pendingHidWrite = null
                    Log.d(TAG, "[RW-remote] setVideoHidJL ok")
                    pending.success(null)
                }
            }
        }

        override fun onFail(errorCode: Int) {
            mainHandler.post {
                Log.w(TAG, "[RW-remote] VideoHid fail code=$errorCode")
                mainHandler.removeCallbacks(hidWriteTimeout)
                pendingHidWrite?.let { pending ->
                    pendingHidWrite = null
                    pending.error(
                        "hid_failed",
                        "setVideoHidJL failed: $errorCode",
                        null,
                    )
                }
            }
        }
    }

    /// Reads the device's VideoHid setting (`hidOpen`).
    private fun readHidMode(result: Result) {
        // Disconnected calls fail at once, without touching the pending slot or the timer.
        if (!DHBleSdk.isBleConnected()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // A still-waiting earlier read is answered with null, so every Result is answered exactly
        // once. The new one takes its place and the 4 s timer restarts.
        pendingHidRead?.success(null)
        pendingHidRead = result
        mainHandler.removeCallbacks(hidReadTimeout)
        mainHandler.postDelayed(hidReadTimeout, 4_000L)
        // The subscription is made before the request is sent, so a fast reply is not missed.
        DHBleSdk.subscribeData(videoHidCallback)
        DHBleSdk.getVideoHidJL()
    }

    /// Writes the device's VideoHid setting (`hidOpen`).
    private fun writeHidMode(hidOpen: Int, result: Result) {
        // Same flow as readHidMode, using the write slot and its timer.
        if (!DHBleSdk.isBleConnected()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        pendingHidWrite?.success(null)
        pendingHidWrite = result
        mainHandler.removeCallbacks(hidWriteTimeout)
        mainHandler.postDelayed(hidWriteTimeout, 4_000L)
        DHBleSdk.subscribeData(videoHidCallback)
        // Only hidOpen is set; the rest of the bean keeps its defaults.
        val bean = VideoHidBean().apply { this.hidOpen = hidOpen }
        Log.d(TAG, "[RW-remote] setVideoHidJL hidOpen=$hidOpen")
        DHBleSdk.setVideoHidJL(bean)
    }

    /// The last `SupportMenuBean` received after connecting.
    private var lastCapabilities: SupportMenuBean? = null

    /// Sink for sport state changes and live session data.
    private var sportSink: EventChannel.EventSink? = null

    // ── Sport ─────────────────────────────────────────────────────────────
    private val sportControlOp = PendingOp()
    /**
     * Each PendingOp holds at most one Result of its own kind, so calls of different kinds never
     * displace each other, while a repeat of the same kind displaces the older call with null.
     */
    private val sportStateOp = PendingOp()
    private val sportHistoryOp = PendingOp()

    /**
     * Starts the op before subscribing and sending, so a reply that arrives immediately finds it
     * pending. It uses the default 4 s timeout.
     */
    private fun readSportState(result: Result) {
        if (!requireConnected(result)) return
        sportStateOp.start(result)
        DHBleSdk.subscribeData(sportStateCallback)
        DHBleSdk.controlGetSportJLData()
    }

    /**
     * Uses an 8 s timeout instead of the default 4 s. The records arrive in one onResult list.
     */
    private fun readSportHistory(result: Result) {
        if (!requireConnected(result)) return
        sportHistoryOp.start(result, 8000L)
        DHBleSdk.subscribeData(sportHistoryCallback)
        Log.d(TAG, "[RW-sport] getSport3ResultJL")
        DHBleSdk.getSport3ResultJL()
    }

    /// Start/pause/continue/stop. `bleKey` is the `BleActivityMode` value.
    /// Starting also subscribes the live push callback and enables
    /// exercise mode; finishing disables it again.
    private fun sportControl(
        bleKey: Int?,
        workout: WorkoutControlType,
        result: Result,
    ) {
        // Connection is checked before the code is parsed, so an unconnected call reports
        // NOT_CONNECTED even when the code is invalid.
        if (!requireConnected(result)) return
        // A null code, or one that fromValue rejects by throwing, gives INVALID_ARGS; runCatching
        // turns the throw into null.
        val ble = bleKey?.let { runCatching { BleActivityMode.fromValue(it) }.getOrNull() }
            ?: run {
                result.error("INVALID_ARGS", "unknown sport code", null)
                return
            }

        // The control callback is subscribed for every action. The live push callback and exercise
        // mode 1 are set up only when a session begins.
        DHBleSdk.subscribeData(sportControlCallback)
        if (workout == WorkoutControlType.Workout_Begin) {
            DHBleSdk.subscribeData(sportPushCallback)
            DHBleSdk.setExerciseMore(1)
        }
        // The op is started with a 10 s timeout, before the command is sent, so the device's reply
        // finds it pending.
        sportControlOp.start(result, 10000L)
        Log.d(TAG, "[RW-sport] controlSportJL ${workout.name}")
        DHBleSdk.controlSportJL(ble, workout)
        // Exercise mode 0 is sent right after the finish command, without waiting for the device
        // to acknowledge it.
        if (workout == WorkoutControlType.Workout_Finish) {
            DHBleSdk.setExerciseMore(0)
        }
    }

    /**
     * Writes the NOT_CONNECTED error itself, so callers only need to return when it yields false.
     */
    private fun requireConnected(result: Result): Boolean {
        if (DHBleSdk.isBleConnected()) return true
        result.error("NOT_CONNECTED", "Device is not connected", null)
        return false
    }

    // ── Alarms ────────────────────────────────────────────────────────────
    private val alarmReadOp = PendingOp()
    private val alarmWriteOp = PendingOp()

    /**
     * Reads and writes share alarmCallback. Its onResult decides which op to resolve by checking
     * whether a read is pending.
     */
    private fun readAlarms(result: Result) {
        if (!requireConnected(result)) return
        alarmReadOp.start(result)
        DHBleSdk.subscribeData(alarmCallback)
        DHBleSdk.getAlarmRemindJL()
    }

    private fun writeAlarms(items: List<Map<String, Any?>>?, result: Result) {
        if (!requireConnected(result)) return
        // A null list is written as an empty list.
        val beans = (items ?: emptyList()).map { map ->
            val bean = AlarmRemainderBean()
            bean.alarmTag = ""
            // Numbers of any type are accepted through Number, so 3.0 from Dart becomes 3. A
            // missing or non-numeric id, hour or minute becomes 0.
            bean.alarmId = (map["id"] as? Number)?.toInt() ?: 0
            // Only a literal true enables the alarm; null or any other value disables it.
            bean.isOpen = map["enabled"] == true
            bean.startHour = (map["hour"] as? Number)?.toInt() ?: 0
            bean.startMin = (map["minute"] as? Number)?.toInt() ?: 0
            // One flag per weekday: only an explicit 0 disables a day
            val repeat = IntArray(7)
            (map["repeat"] as? List<*>)?.forEachIndexed { i, v ->
                if (i < 7) {
                    repeat[i] = if ((v as? Number)?.toInt() == 0) 0 else 1
                }
            }
            // Example: repeat [1, 0, null] becomes [1, 0, 1, 0, 0, 0, 0]. The null is not an
            // explicit 0, so its day is on, while days past the list's end keep IntArray's 0.
            // Entries beyond index 6 are ignored.
            bean.repeatModel = repeat
            bean
        }
        // The op starts after the beans are built, so a malformed list cannot leave a Result
        // pending.
        alarmWriteOp.start(result)
        DHBleSdk.subscribeData(alarmCallback)
        Log.d(TAG, "[RW-alarm] setAlarmRemindJL count=${beans.size}")
        DHBleSdk.setAlarmRemindJL(beans)
    }

    /**
     * Deleting all alarms uses the write op, so its ack resolves it the same way a write ack does.
     */
    private fun deleteAllAlarms(result: Result) {
        if (!requireConnected(result)) return
        alarmWriteOp.start(result)
        DHBleSdk.subscribeData(alarmCallback)
        Log.d(TAG, "[RW-alarm] deleteAllAlarmRemindJL")
        DHBleSdk.deleteAllAlarmRemindJL()
    }

    private val alarmCallback = object : AlarmCallback {
        // Only the write op is resolved here; a read waits for onResult or its timeout.
        override fun onSuccess() {
            mainHandler.post {
                Log.d(TAG, "[RW-alarm] ack")
                alarmWriteOp.finish(null)
            }
        }

        override fun onFail(errorCode: Int) {
            mainHandler.post {
                Log.w(TAG, "[RW-alarm] fail code=$errorCode")
                // A failure ends whichever of the two ops is pending. fail on an op with nothing
                // pending does nothing.
                alarmWriteOp.fail("alarm_failed", "alarm command failed: $errorCode")
                alarmReadOp.fail("alarm_failed", "alarm read failed: $errorCode")
            }
        }

        override fun onResult(data: List<AlarmRemainderBean>?) {
            mainHandler.post {
                // Entries flagged as deleted are left out, and a missing repeatModel is reported
                // as seven zeros.
                val alarms = (data ?: emptyList())
                    .filter { !it.isDelete }
                    .map { bean ->
                        mapOf(
                            "id" to bean.alarmId,
                            "enabled" to bean.isOpen,
                            "hour" to bean.startHour,
                            "minute" to bean.startMin,
                            "repeat" to (bean.repeatModel?.toList() ?: List(7) { 0 }),
                        )
                    }
                Log.d(TAG, "[RW-alarm] result count=${alarms.size}")
                // A pending read takes priority. Only when no read is waiting does a result count
                // as a write acknowledgement.
                if (alarmReadOp.isPending()) {
                    alarmReadOp.finish(alarms)
                } else {
                    alarmWriteOp.finish(null)
                }
            }
        }
    }

    // ── Vibration ─────────────────────────────────────────────────────────
    private val vibrationReadOp = PendingOp()
    private val vibrationWriteOp = PendingOp()

    /**
     * Same shape as the alarm read: start the op, subscribe the shared callback, then send the
     * request.
     */
    private fun readVibration(result: Result) {
        if (!requireConnected(result)) return
        vibrationReadOp.start(result)
        DHBleSdk.subscribeData(vibrationCallback)
        DHBleSdk.getVibrationCount()
    }

    /**
     * The op starts before the command goes out, so an immediate ack finds it pending.
     */
    private fun writeVibration(level: Int, count: Int, result: Result) {
        if (!requireConnected(result)) return
        vibrationWriteOp.start(result)
        DHBleSdk.subscribeData(vibrationCallback)
        Log.d(TAG, "[RW-alarm] setVibrationCount")
        DHBleSdk.setVibrationCount(level, count)
    }

    private val vibrationCallback = object : VibrationCountCallback {
        // A plain ack resolves only the write op.
        override fun onSuccess() {
            mainHandler.post {
                vibrationWriteOp.finish(null)
            }
        }

        override fun onResult(data: BrightVibrationBean?) {
            mainHandler.post {
                val level = data?.level
                val count = data?.count
                Log.d(TAG, "[RW-alarm] vibration level=$level count=$count")
                if (vibrationReadOp.isPending()) {
                    // A null bean answers null to the read rather than a map of nulls.
                    val payload = if (data != null) {
                        mapOf("level" to data.level, "count" to data.count)
                    } else {
                        null
                    }
                    vibrationReadOp.finish(payload)
                } else {
                    // With no read pending, a result after a write counts as its acknowledgement.
                    vibrationWriteOp.finish(null)
                }
            }
        }

        override fun onFail(errorCode: Int) {
            mainHandler.post {
                Log.w(TAG, "[RW-alarm] vibration fail code=$errorCode")
                // A failure ends whichever vibration op is pending, with an error for each.
                vibrationWriteOp.fail("vibration_failed", "vibration command failed: $errorCode")
                vibrationReadOp.fail("vibration_failed", "vibration read failed: $errorCode")
            }
        }
    }

    private val sportStateCallback = object : SportGetControlCallback {
        override fun onSuccess() {}
        // A state read failure answers null instead of an error, so Dart sees it the same way as a
        // timeout.
        override fun onFail(errorCode: Int) {
            mainHandler.post {
                Log.w(TAG, "[RW-sport] state fail code=$errorCode")
                sportStateOp.finish(null)
            }
        }
        override fun onResult(data: NewSportBean?) {
            mainHandler.post {
                val status = data?.status?.value
                Log.d(TAG, "[RW-sport] state status=$status")
                sportStateOp.finish(
                    data?.let {
                        // The sport type and status are sent as their enum values; a null bean
                        // answers null.
                        mapOf("code" to it.sportType?.value, "status" to it.status?.value)
                    },
                )
            }
        }
    }

    private val sportControlCallback = object : SportControlCallback {
        override fun onSuccess() {}
        override fun onFail(errorCode: Int) {
            mainHandler.post {
                Log.w(TAG, "[RW-sport] control fail code=$errorCode")
                sportControlOp.fail("sport_failed", "sport command failed: $errorCode")
            }
        }
        // A control result is both streamed as a "state" event and used to answer the waiting
        // control call with true. sportEmit does its own posting, so only the op finish is posted
        // here.
        override fun onResult(data: NewSportBean?) {
            val status = data?.status?.value
            Log.d(TAG, "[RW-sport] control result status=$status")
            sportEmit(
                mapOf(
                    "kind" to "state",
                    "status" to status,
                    "code" to data?.sportType?.value,
                )
            )
            mainHandler.post {
                sportControlOp.finish(true)
            }
        }
    }

    /// Live session data pushed by the ring, forwarded to the sport EventChannel.
    private val sportPushCallback = object : SportDataPushCallback {
        override fun onFail(errorCode: Int) {}
        override fun onSuccess() {}
        // Each push becomes a "data" event on the sport channel. A null push is dropped.
        override fun onResult(data: SportDataPushBean?) {
            if (data == null) return
            sportEmit(
                mapOf(
                    "kind" to "data",
                    "time" to data.gettActivityTime(),
                    "hr" to data.gettActivityHr(),
                    "steps" to data.gettActivitySteps(),
                    "calories" to data.gettActivityCalorie(),
                    "distance" to data.gettActivityDistance()
                )
            )
        }
    }

    private val sportHistoryCallback = object : Sport3ResultCallback {
        override fun onSuccess() {}
        override fun onFail(errorCode: Int) {
            mainHandler.post {
                Log.w(TAG, "[RW-sport] history fail code=$errorCode")
                sportHistoryOp.fail("sport_failed", "sport history failed: $errorCode")
            }
        }
        // An empty or null list answers an empty records list, not null. The list fields
        // newSportHrs and pacePerKmList are passed through as they are.
        override fun onResult(data: List<SportResultBean>?) {
            mainHandler.post {
                val records = (data ?: emptyList()).map { bean ->
                    mapOf(
                        "startTime" to bean.startTime,
                        "endTime" to bean.endTime,
                        "exerciseTime" to bean.exerciseTime,
                        "workModel" to bean.workModel,
                        "step" to bean.step,
                        "distance" to bean.distance,
                        "calorie" to bean.calorie,
                        "averageHr" to bean.averageHr,
                        "maxHr" to bean.maxHr,
                        "minHr" to bean.minHr,
                        "hrCount" to bean.hrCount,
                        "pace" to bean.pace,
                        "viewType" to bean.viewType,
                        "newSportHrs" to bean.newSportHrs,
                        "pacePerKmList" to bean.pacePerKmList,
                    )
                }
                Log.d(TAG, "[RW-sport] history count=${records.size}")
                sportHistoryOp.finish(records)
            }
        }
    }

    /// Posts a sport event to the sport EventChannel on the main thread.
    private fun sportEmit(event: Map<String, Any?>) {
        // Posted because result and data callbacks may come from SDK threads; with no listener the
        // event is dropped.
        mainHandler.post { sportSink?.success(event) }
    }

    // ── Tasbih ────────────────────────────────────────────────────────────
    private val tasbihReadOp = PendingOp()
    /**
     * Five ops cover the five tasbih calls, so a reset, goal read, goal write or switch never
     * displaces another kind of request.
     */
    private val tasbihResetOp = PendingOp()
    private val tasbihGoalReadOp = PendingOp()
    private val tasbihGoalWriteOp = PendingOp()
    private val tasbihSwitchOp = PendingOp()

    // Sync callback for `readTasbihData`: replies with the last parsed
    // record once the sync finishes, and streams records like syncCallback.
    private val tasbihReadSyncCallback = object : HealthDataSyncCallback {
        // Holds the last parsed record of the current sync. Each onSyncMuslimCount replaces it, so
        // only the final batch's last record answers the read.
        private var latestMap: Map<String, Any>? = null

        override fun onSyncFinish() {
            // The value is taken and cleared before posting, so the next sync starts empty. If no
            // tasbih records came, the read answers null.
            val latest = latestMap
            latestMap = null
            mainHandler.post {
                tasbihReadOp.finish(latest)
                DHBleSdk.removeHealthDataCallBack(this)
            }
        }

        // An error answers null but leaves this callback registered; only a finish removes it.
        override fun onSyncError(code: Int) {
            latestMap = null
            mainHandler.post { tasbihReadOp.finish(null) }
        }

        // Besides keeping the latest record for the reply, this streams the same event shape as
        // syncCallback, so listeners see tasbih data from reads and from full syncs alike.
        override fun onSyncMuslimCount(countList: List<MuslimCountSyncBean>?) {
            if (countList.isNullOrEmpty()) return
            val records = countList.map { bean -> parseMuslimCountBean(bean) }
            val latest = records.last()
            latestMap = latest
            mainHandler.post {
                syncSink?.success(
                    mapOf(
                        "event" to "muslim_count",
                        "type" to "muslim_count",
                        "total" to latest["total"],
                        "hourly" to latest["hourly"],
                        "timestamp" to latest["timestamp"],
                        "records" to records,
                    )
                )
            }
        }

        // Every other data type is ignored, since only type 10 is requested with this callback.
        override fun onSyncBloodSugar(bsList: List<BloodSugarSyncBean>?) {}
        override fun onSyncBo(boList: List<BloodOxySyncBean>?) {}
        override fun onSyncBp(bpList: List<BloodPressSyncBean>?) {}
        override fun onSyncBreath(breathList: List<BreatheSyncBean>?) {}
        override fun onSyncHr(hrList: List<HeartRateSyncBean>?) {}
        override fun onSyncHrv(hrvList: List<HrvSyncBean>?) {}
        override fun onSyncPressure(pressureList: List<PressureSyncBean>?) {}
        override fun onSyncProgress(progress: Int) {}
        override fun onSyncSleep(sleepList: List<SleepSyncBean>?) {}
        override fun onSyncStep(stepList: List<StepSyncBean>?) {}
        override fun onSyncTemp(tempList: List<BodyTempSyncBean>?) {}
    }

    private val tasbihCleanCallback = object : MuslimCountCleanCallback {
        // Both an ack and a result count as a successful reset and answer true.
        override fun onSuccess() {
            mainHandler.post { tasbihResetOp.finish(true) }
        }

        override fun onFail(errorCode: Int) {
            mainHandler.post { tasbihResetOp.fail("tasbih_failed", "reset failed: $errorCode") }
        }

        override fun onResult(data: Int?) {
            mainHandler.post { tasbihResetOp.finish(true) }
        }
    }

    private val tasbihGoalCallback = object : MuslimGoalCallback {
        // A bare ack resolves only a pending write; a goal read waits for onResult.
        override fun onSuccess() {
            mainHandler.post {
                if (tasbihGoalWriteOp.isPending()) {
                    tasbihGoalWriteOp.finish(true)
                }
            }
        }

        override fun onFail(errorCode: Int) {
            mainHandler.post {
                // A failure ends whichever goal op is pending.
                tasbihGoalReadOp.fail("tasbih_failed", "goal read failed: $errorCode")
                tasbihGoalWriteOp.fail("tasbih_failed", "goal write failed: $errorCode")
            }
        }

        override fun onResult(data: MuslimGoalModeBean?) {
            mainHandler.post {
                // A pending read takes the goal value. Otherwise a result acknowledges a pending
                // write with true.
                if (tasbihGoalReadOp.isPending()) {
                    tasbihGoalReadOp.finish(data?.muslimGoal)
                } else if (tasbihGoalWriteOp.isPending()) {
                    tasbihGoalWriteOp.finish(true)
                }
            }
        }
    }

    private val tasbihSwitchCallback = object : MuslimCountSwitchCallback {
        // Ack and result both answer true; the result value is not used.
        override fun onSuccess() {
            mainHandler.post { tasbihSwitchOp.finish(true) }
        }

        override fun onFail(errorCode: Int) {
            mainHandler.post { tasbihSwitchOp.fail("tasbih_failed", "switch failed: $errorCode") }
        }

        override fun onResult(data: Int?) {
            mainHandler.post { tasbihSwitchOp.finish(true) }
        }
    }

    /**
     * Uses an 8 s timeout because the reply waits for a whole sync to finish. Type 10 is routed to
     * tasbihReadSyncCallback rather than the shared sync callback.
     */
    private fun readTasbihData(result: Result) {
        if (!requireConnected(result)) return
        tasbihReadOp.start(result, 8000L)
        DHBleSdk.syncHealthDataByType(10, tasbihReadSyncCallback)
    }

    private fun resetTasbih(result: Result) {
        if (!requireConnected(result)) return
        tasbihResetOp.start(result)
        DHBleSdk.subscribeData(tasbihCleanCallback)
        DHBleSdk.setMuslimCountClean()
    }

    private fun readTasbihGoal(result: Result) {
        if (!requireConnected(result)) return
        tasbihGoalReadOp.start(result)
        DHBleSdk.subscribeData(tasbihGoalCallback)
        DHBleSdk.getMuslimCountGoalJL()
    }

    private fun writeTasbihGoal(target: Int, result: Result) {
        if (!requireConnected(result)) return
        // The goal is clamped to 1..65000 before sending: 0 becomes 1 and 70000 becomes 65000. An
        // absent target arrives here as 3000.
        val goal = target.coerceIn(1, 65000)
        tasbihGoalWriteOp.start(result)
        DHBleSdk.subscribeData(tasbihGoalCallback)
        DHBleSdk.setMuslimCountGoalJL(goal)
    }

    private fun setTasbihEnabled(enabled: Boolean, result: Result) {
        if (!requireConnected(result)) return
        tasbihSwitchOp.start(result)
        DHBleSdk.subscribeData(tasbihSwitchCallback)
        // The boolean becomes 1 or 0 for the SDK call.
        DHBleSdk.deviceRememberSwitch(if (enabled) 1 else 0)
    }

    /// Converts one tasbih sync record into total, per-hour counts and
    /// timestamp. Item counts that never decrease and end at the total are
    /// treated as cumulative and turned into per-item increments.
    private fun parseMuslimCountBean(bean: MuslimCountSyncBean): Map<String, Any> {
        // Example: item counts [5, 12, 20] at hours 8, 8, 9 with totalCount 20 never decrease and
        // end at the total, so they become deltas 5, 7, 8, giving hour 8 = 12 and hour 9 = 8. With
        // counts [5, 3], or a totalCount of 37, each count is added as is, and the total is 37 or
        // the sum.
        val items = bean.items ?: emptyList()
        val hourly = MutableList(24) { 0 }
        // Values below 1e11 are seconds, larger ones milliseconds
        val packetMs = if (bean.time > 0L && bean.time < 100_000_000_000L) bean.time * 1000L else bean.time

        // A parsed hour outside 0..23 is discarded, not clamped. The item time is then used, and
        // the packet time if the item time is not positive. Unlike the realtime path, a
        // non-positive packet time is kept as is rather than replaced by the current time.
        // Calendar uses the phone's default time zone.
        fun resolveHour(item: MuslimCountItemBean): Int {
            val parsed = item.hour?.trim()?.split(":")?.firstOrNull()?.toIntOrNull()
            if (parsed != null && parsed >= 0 && parsed < 24) return parsed
            val itemMs = if (item.timeMills > 0L && item.timeMills < 100_000_000_000L) item.timeMills * 1000L
                else item.timeMills
            val cal = Calendar.getInstance()
            cal.timeInMillis = if (itemMs > 0L) itemMs else packetMs
            return cal.get(Calendar.HOUR_OF_DAY).coerceIn(0, 23)
        }

        if (items.isNotEmpty()) {
            // A single item is always treated as cumulative, because the loop never runs.
            var cumulative = true
            for (i in 1 until items.size) {
                if (items[i].count < items[i - 1].count) {
                    cumulative = false
                    break
                }
            }
            // Both conditions are needed: a non-decreasing sequence whose last count differs from
            // totalCount is read as per-item counts.
            if (cumulative && bean.totalCount == items.last().count) {
                var previous = 0
                for (item in items) {
                    val hour = resolveHour(item)
                    // The clamp only matters for a negative first count, since later deltas cannot
                    // be negative in a non-decreasing run.
                    val delta = (item.count - previous).coerceAtLeast(0)
                    hourly[hour] = hourly[hour] + delta
                    previous = item.count
                }
                // totalCount is preferred; the hourly sum is used only when it is 0 or less.
                val total = if (bean.totalCount > 0) bean.totalCount else hourly.sum()
                return mapOf(
                    "type" to "muslim_count",
                    "total" to total,
                    "hourly" to hourly,
                    "timestamp" to packetMs,
                )
            }
        }

        // Also reached with no items at all. The hourly list then stays all zeros and the total is
        // totalCount when it is positive, otherwise 0.
        for (item in items) {
            val hour = resolveHour(item)
            hourly[hour] = hourly[hour] + item.count.coerceAtLeast(0)
        }
        val total = if (bean.totalCount > 0) bean.totalCount else hourly.sum()
        return mapOf(
            "type" to "muslim_count",
            "total" to total,
            "hourly" to hourly,
            "timestamp" to packetMs,
        )
    }

    // ── Bonding ───────────────────────────────────────────────────────────
    private fun bondPrefs(): SharedPreferences? =
        context?.getSharedPreferences("rwfit_bond", Context.MODE_PRIVATE)

    /**
     * Keys use the MAC string exactly as given. The receiver's device.address and a Dart-supplied
     * mac only share an entry when their letter case matches. With no context, the answer is
     * always false.
     */
    private fun isBondDeclined(mac: String): Boolean =
        bondPrefs()?.getBoolean("declined_$mac", false) == true

    private fun setBondDeclined(mac: String, declined: Boolean) {
        // With no context this does nothing, and the declined state is not saved.
        bondPrefs()?.edit()?.putBoolean("declined_$mac", declined)?.apply()
    }

    private fun isBonded(mac: String): Boolean {
        return try {
            // The address comparison ignores case. A missing adapter gives false, and any
            // exception, such as a SecurityException without Bluetooth permission, is logged and
            // reads as false.
            BluetoothAdapter.getDefaultAdapter()?.bondedDevices
                ?.any { it.address.equals(mac, ignoreCase = true) } ?: false
        } catch (e: Exception) {
            Log.w(TAG, "[RW-remote] isBonded failed: ${e.javaClass.simpleName}")
            false
        }
    }

    private fun requestBond(mac: String, force: Boolean): Boolean {
        // force clears the stored decline first, so the check below lets the request through.
        if (force) {
            setBondDeclined(mac, false)
        }
        if (!force && isBondDeclined(mac)) {
            Log.d(TAG, "[RW-remote] createBond skipped: pairing was declined")
            return false
        }
        // An existing bond is not requested again and reports false, so false alone does not mean
        // failure.
        if (isBonded(mac)) return false
        // Remember that a bond was requested so a failed attempt counts as declined
        bondPrefs()?.edit()?.putBoolean("asked_$mac", true)?.apply()
        // The asked flag is written before the request, so the receiver can tell a declined prompt
        // for this MAC from bond changes the plugin did not start. The result is whatever
        // createOrRemoveBond returns.
        return try {
            val ok = BlueToothUtils.createOrRemoveBond(1, mac)
            Log.d(TAG, "[RW-remote] createBond requested ok=$ok force=$force")
            ok
        } catch (e: Exception) {
            Log.w(TAG, "[RW-remote] createBond failed: ${e.javaClass.simpleName}")
            false
        }
    }

    /**
     * Does nothing without a context or when a receiver is already registered, so repeated
     * attaches register it only once.
     */
    private fun registerBondReceiver() {
        val ctx = context ?: return
        if (bondReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                val address = device.address ?: return
                // Int.MIN_VALUE is used as the default so a missing extra matches none of the
                // bond-state constants below.
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Int.MIN_VALUE)
                val previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Int.MIN_VALUE)
                // A finished bond always clears the declined mark. A drop from bonding to none
                // marks the MAC declined only if the plugin asked for that bond. Removing an
                // existing bond clears both flags so the next request prompts again.
                if (state == BluetoothDevice.BOND_BONDED) {
                    setBondDeclined(address, false)
                } else if (previous == BluetoothDevice.BOND_BONDING && state == BluetoothDevice.BOND_NONE) {
                    if (bondPrefs()?.contains("asked_$address") == true) {
                        setBondDeclined(address, true)
                        Log.d(TAG, "[RW-remote] bond declined or failed, will not ask again")
                    }
                } else if (previous == BluetoothDevice.BOND_BONDED && state == BluetoothDevice.BOND_NONE) {
                    setBondDeclined(address, false)
                    bondPrefs()?.edit()?.remove("asked_$address")?.apply()
                }
            }
        }
        bondReceiver = receiver
        val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // Context.RECEIVER_EXPORTED exists only from API 33, so older versions use the overload
        // without an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            ctx.registerReceiver(receiver, filter)
        }
    }

    /**
     * The IllegalArgumentException thrown for a receiver that is not registered is ignored, and
     * the field is cleared either way so a later register can run.
     */
    private fun unregisterBondReceiver() {
        val ctx = context ?: return
        val receiver = bondReceiver ?: return
        try {
            ctx.unregisterReceiver(receiver)
        } catch (_: IllegalArgumentException) {}
        bondReceiver = null
    }

    // Health key → realtime measurement command; unknown keys fall back to heart rate
    private fun keyToCmd(key: String): Byte = (when (key) {
        "bp" -> 4
        "bo" -> 9
        "hrv" -> 10
        "bs" -> 16
        "stress" -> 13
        else -> 3
    }).toByte()

    // Map capabilities bean to a Dart-friendly flat Map
    private fun capabilitiesToMap(m: SupportMenuBean): Map<String, Any> = mapOf(
        "isHr" to m.isHr,
        "isBloodOxy" to m.isBloodOxy,
        "isBloodPress" to m.isBloodPress,
        "isHrv" to m.isHrv,
        "isSleep" to true,
        "isPressure" to m.isPressure,
        "isBloodSugar" to m.isBloodSugar,
        "isAlarm" to m.isAlarm,
        "isSupportMotoVibrationLevel" to m.isSupportMotoVibrationLevel,
        "isFindDevice" to m.isFindDevice,
        "isLEDLight" to m.isLEDLight,
        "isSensorRaw" to m.isSupportSensorRawPPG,
        "isWearDir" to m.isWearDir,
        "isDial" to m.isDial,
        "isRaiseBrightScreen" to m.isRaiseBrightScreen,
        "isBrightScreenTime" to m.isBrightScreenTime,
        "isBrightScreenSleepTime" to m.isBrightScreenSleepTime,
        "isVideoHid" to m.isVideoHid,
        "isVideoHidMusic" to m.isVideoHidMusic,
        "isVideoHidBook" to m.isVideoHidBook,
        "isTakePhoto" to m.isTakePhoto,
        "isNewSport" to m.isNewSport,
        "isMuslimCountData" to m.isMuslimCountData,
        "isRememberSwitch" to m.isRememberSwitch,
        "isSupportMuslimTimeDisplayMode" to m.isSupportMuslimTimeDisplayMode,
    )

    /// Single pending Dart result with a timeout. Starting a new request
    /// resolves the previous one with null; a timeout resolves with null.
    private inner class PendingOp {
        // The Result waiting for this kind of request, or null when none is pending.
        private var result: Result? = null
        // Each op has its own Runnable, so removeCallbacks cancels only this op's timer and never
        // another op's.
        private val timeout = Runnable { finish(null) }

        // An older waiting Result is answered with null before being replaced. The timer restarts
        // from now, 4000 ms unless a caller passes more.
        fun start(r: Result, timeoutMs: Long = 4000L) {
            result?.success(null)
            result = r
            mainHandler.removeCallbacks(timeout)
            mainHandler.postDelayed(timeout, timeoutMs)
        }

        // Lets shared callbacks decide which of two ops a reply belongs to.
        fun isPending(): Boolean = result != null

        // Clears the timer even when nothing is pending. The slot is emptied before replying, so a
        // later timeout or duplicate reply finds nothing to answer.
        fun finish(value: Any?) {
            mainHandler.removeCallbacks(timeout)
            val pending = result ?: return
            result = null
            pending.success(value)
        }

        // Same single-answer rule as finish, but replies with a Flutter error carrying the given
        // code and message.
        fun fail(code: String, message: String) {
            mainHandler.removeCallbacks(timeout)
            val pending = result ?: return
            result = null
            pending.error(code, message, null)
        }
    }
}
