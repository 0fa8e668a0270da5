/*
 * Bridges a Flutter app to a watch through the BluetoothHelper singleton of ce.com.cenewbluesdk.
 * Calls on the coolwear_plugin method channel become SDK send commands. Payloads the SDK hands to
 * the listeners set up in registerDataListeners become maps pushed to the scan, connection,
 * health, photo and sport event channels. initSdk has to run before those listeners exist, and it
 * registers them only once. Every event-sink write is posted to the main looper. Per-connection
 * flags reset when a disconnect state arrives, and each sleep session is saved in
 * PendingSleepStore before it is reported.
 */
package com.teltatia.coolwear_plugin

import android.app.Activity
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import ce.com.cenewbluesdk.entity.K6_sleepData
import ce.com.cenewbluesdk.entity.MyBleDevice
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_BATTERY_INFO
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_FUNCTION_CONTROL
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HEART_AUTO_SWITCH
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_REAL_BP
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_REAL_O2
import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct
import ce.com.cenewbluesdk.entity.k6.K6_HrvStruct
import ce.com.cenewbluesdk.entity.k6.K6_Mix_sport_Struct
import ce.com.cenewbluesdk.entity.k6.K6_SEND_APP_SPORT_STRUCT
import ce.com.cenewbluesdk.entity.k6.K6_SendDevSettingStruct
import ce.com.cenewbluesdk.entity.k6.K6_SendUserInfo
import ce.com.cenewbluesdk.entity.k6.K6_Sport
import ce.com.cenewbluesdk.entity.k6.K6_TempStruct
import ce.com.cenewbluesdk.proxy.K6Protocol
import ce.com.cenewbluesdk.proxy.interfaces.OnScanDevListener
import ce.com.cenewbluesdk.proxy.sdkhelper.BluetoothHelper

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

private const val TAG = "CoolwearPlugin"

class CoolwearPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Assigned in onAttachedToEngine and read again in onDetachedFromEngine, so that callback
     * relies on attach having run first.
     */
    private lateinit var methodChannel: MethodChannel
    private var scanChannel: EventChannel? = null
    private var connectionChannel: EventChannel? = null
    private var healthChannel: EventChannel? = null

    /**
     * Set on attach and never cleared here, so onMethodCall falls back to activity only while this
     * is null.
     */
    private var context: Context? = null
    private var activity: Activity? = null
    /**
     * Flutter expects EventSink calls on the platform thread. Every sink write is posted through
     * this main-looper handler, so that holds whichever thread an SDK callback runs on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sinks are null whenever Flutter has no listener on a stream. Every push uses ?., so events
     * produced then are dropped, not queued.
     */
    private var scanSink: EventChannel.EventSink? = null
    private var connectionSink: EventChannel.EventSink? = null
    private var healthSink: EventChannel.EventSink? = null
    private var photoChannel: EventChannel? = null
    private var photoSink: EventChannel.EventSink? = null
    private var sportChannel: EventChannel? = null
    private var sportSink: EventChannel.EventSink? = null
    /**
     * Guards initSdk so SDK init and listener registration happen at most once per plugin
     * instance.
     */
    private var sdkInited = false

    // Last MAC passed to connect / connectDirect; cleared on disconnect.
    private var lastConnectedMac: String? = null

    private val scannedDevices = mutableMapOf<String, MyBleDevice>()

    /**
     * Reports only callbacks that carry a device with both a MAC and a name. Devices missing
     * either are neither cached nor reported.
     */
    private val scanDevListener = object : OnScanDevListener {
        override fun onFindDevList(
            scanRecord: ScanResult?,
            deviceList: List<MyBleDevice>?,
            myBleDevice: MyBleDevice?
        ) {
            if (myBleDevice == null) return
            val addr = myBleDevice.macId ?: return
            val name = myBleDevice.name ?: return
            scannedDevices[addr] = myBleDevice
            // rssi falls back to -100 when no ScanResult comes with the device. The post runs
            // later on the main thread, so a queued event can still go out after stopScan.
            mainHandler.post {
                scanSink?.success(
                    mapOf(
                        "name" to name,
                        "mac" to addr,
                        "rssi" to (scanRecord?.rssi ?: -100)
                    )
                )
            }
        }

        override fun onFindDev(scanRecord: ScanResult?) {}
    }

    // 设备 capabilities 缓存，sendHeartMonitor 用它判断能否开血氧自动测量。
    private var lastCapabilities: K6_DATA_TYPE_FUNCTION_CONTROL? = null

    // 每次连接只在收到设备信息后同步一次，断开时复位。
    private var hasSyncedAfterConnect = false

    // 身高/体重/年龄/性别，由 Flutter 端 setUserProfile 设置。
    private var profileSex = 1
    /**
     * These defaults are what the device-info listener sends to firmware starting with 779 if
     * setUserProfile has not run yet.
     */
    private var profileAge = 25
    private var profileHeight = 170 // cm
    private var profileWeight = 70  // kg

    // Auto heart-rate monitoring wanted by Flutter; null until
    // setHeartRateMonitor has been called.
    @Volatile private var heartMonitorWanted: Boolean? = null
    /**
     * Raw minutes from Flutter. sendHeartMonitor rounds them down to a multiple of 5 and clamps
     * them to 5..60. These fields are read by both the method-call path and the FUNCTION_CONTROL
     * listener.
     */
    @Volatile private var heartIntervalMin = 30
    /**
     * Only a wish: SpO2 auto-measure is armed only when the last capabilities report O2 auto
     * switch support.
     */
    @Volatile private var spo2MonitorWanted = false
    // Key of the last sent (auto, spo2, interval) config; reset on disconnect.
    @Volatile private var lastSentHeartKey: Int = -1

    /**
     * Channel names must match the Dart side exactly. Each stream handler only stores or clears
     * its sink, and no SDK work starts on listen. Scans and measurements are driven only by method
     * calls.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext

        // Method Channel
        methodChannel = MethodChannel(binding.binaryMessenger, "coolwear_plugin")
        methodChannel.setMethodCallHandler(this)

        // Scan Event Channel
        scanChannel = EventChannel(binding.binaryMessenger, "coolwear_plugin/scan")
        scanChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                scanSink = events
            }
            override fun onCancel(arguments: Any?) {
                scanSink = null
            }
        })

        // Connection Event Channel
        connectionChannel = EventChannel(binding.binaryMessenger, "coolwear_plugin/connection")
        connectionChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                connectionSink = events
            }
            override fun onCancel(arguments: Any?) {
                connectionSink = null
            }
        })

        // Health Event Channel
        healthChannel = EventChannel(binding.binaryMessenger, "coolwear_plugin/health")
        healthChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                healthSink = events
            }
            override fun onCancel(arguments: Any?) {
                healthSink = null
            }
        })

        // 表端遥控拍照事件流：收到拍照指令时通知 Flutter。
        photoChannel = EventChannel(binding.binaryMessenger, "coolwear_plugin/photo")
        // Photo events carry no payload: each request from the watch arrives as a single null
        // event.
        photoChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                photoSink = events
            }
            override fun onCancel(arguments: Any?) {
                photoSink = null
            }
        })

        // App-driven sport: live heart samples (kind=heart), the watch's
        // app-sport session state (kind=app) and mixed sport records (kind=mix).
        sportChannel = EventChannel(binding.binaryMessenger, "coolwear_plugin/sport")
        sportChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                sportSink = events
            }
            override fun onCancel(arguments: Any?) {
                sportSink = null
            }
        })
    }

    /**
     * Only the method-call handler is detached. SDK listeners, sinks and sdkInited stay as they
     * are on this instance.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
    }

    /**
     * activity is used only as a fallback context in onMethodCall.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * During a configuration change activity is null until reattach, and method calls keep working
     * through the application context.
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

    /**
     * Most branches answer success(null) right after handing the command to sendBlueData or
     * sendDataManager, or after skipping it when that is null. A success therefore never means the
     * watch replied; replies arrive later through the listeners in registerDataListeners.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val ctx = context ?: activity
        if (ctx == null) {
            result.error("NO_CONTEXT", "No activity or context", null)
            return
        }

        when (call.method) {
            "initSdk" -> {
                // A repeated initSdk skips the setup and still answers success.
                if (!sdkInited) {
                    // init() runs before initProxy()
                    BluetoothHelper.getInstance().init()
                    BluetoothHelper.getInstance().initProxy(ctx.applicationContext)
                    // Comes after initProxy. registerDataListeners reads rcvDataManager from the
                    // helper and registers nothing if it is null.
                    registerDataListeners()
                    sdkInited = true
                }
                result.success(null)
            }
            "startScan" -> {
                // Clearing first means the cache only holds devices seen in this scan.
                scannedDevices.clear()
                BluetoothHelper.getInstance().scanningDeviceInit(ctx, scanDevListener)
                BluetoothHelper.getInstance().startScan()
                result.success(null)
            }
            "stopScan" -> {
                BluetoothHelper.getInstance().stopScan()
                result.success(null)
            }
            "connect" -> {
                // A missing mac ends the call with INVALID_ARGS and leaves lastConnectedMac
                // unchanged.
                val mac = call.argument<String>("mac") ?: run {
                    result.error("INVALID_ARGS", "mac is null", null)
                    return
                }
                lastConnectedMac = mac
                // Unlike connectDirect, this stops any scan and drops the current link before
                // connecting. The device name is passed as an empty string.
                BluetoothHelper.getInstance().stopScan()
                BluetoothHelper.getInstance().disConnect()
                BluetoothHelper.getInstance().connectDev(mac, "")
                result.success(null)
            }
            "disconnect" -> {
                BluetoothHelper.getInstance().stopScan()
                BluetoothHelper.getInstance().disConnect()
                // 清掉持久化的 MAC 和设备名。
                try {
                    // Failures here are only logged, so disconnect still succeeds once the link
                    // has been dropped.
                    BluetoothHelper.getInstance().persistent?.apply {
                        blueAddress = ""
                        devName = ""
                    }
                } catch (e: Throwable) {
                    Log.w("CoolwearPlugin", "clearPersistent failed: $e")
                }
                lastConnectedMac = null
                result.success(null)
            }
            "isConnected" -> {
                // Answers from the SDK's isConnectOk flag as it stands at the time of the call.
                result.success(BluetoothHelper.getInstance().isConnectOk)
            }
            "reConnect" -> {
                // The SDK's return value is passed straight back to Flutter.
                result.success(BluetoothHelper.getInstance().reConnectDirect())
            }
            // Connect without stopping the scan or dropping the current link first.
            "connectDirect" -> {
                val mac = call.argument<String>("mac") ?: run {
                    result.error("INVALID_ARGS", "mac is null", null)
                    return
                }
                lastConnectedMac = mac
                BluetoothHelper.getInstance().connectDev(mac, "")
                result.success(null)
            }
            "getBattery" -> {
                // Battery is reported asynchronously via health events
                result.success(null)
            }
            "syncTime" -> {
                // sendSyncInfo is the same request used by requestBattery, requestDeviceInfo,
                // requestHistory and the device-info listener.
                BluetoothHelper.getInstance().sendBlueData?.sendSyncInfo()
                result.success(null)
            }
            "startHeartRate" -> {
                BluetoothHelper.getInstance().sendBlueData?.sendHeartRateSwitch(1)
                result.success(null)
            }
            "stopHeartRate" -> {
                BluetoothHelper.getInstance().sendBlueData?.sendHeartRateSwitch(0)
                result.success(null)
            }
            "setHeartRateMonitor" -> {
                // Missing arguments fall back to off, 30 minutes and no SpO2. Once this has run,
                // heartMonitorWanted is non-null and sendHeartMonitor no longer returns early.
                heartMonitorWanted = call.argument<Boolean>("enabled") ?: false
                heartIntervalMin = call.argument<Int>("intervalMinutes") ?: 30
                spo2MonitorWanted = call.argument<Boolean>("spo2") ?: false
                // Apply right away; the FUNCTION_CONTROL handler sends again
                // once capabilities arrive.
                sendHeartMonitor()
                result.success(null)
            }
            "startHRV" -> {
                BluetoothHelper.getInstance().sendBlueData?.sendHRVSwitch(1)
                result.success(null)
            }
            "stopHRV" -> {
                BluetoothHelper.getInstance().sendBlueData?.sendHRVSwitch(0)
                result.success(null)
            }
            "startBloodOxygen" -> {
                BluetoothHelper.getInstance().sendBlueData?.sendBloodOxygenDetection(1)
                result.success(null)
            }
            "stopBloodOxygen" -> {
                BluetoothHelper.getInstance().sendBlueData?.sendBloodOxygenDetection(0)
                result.success(null)
            }
            "startBloodPressure" -> {
                val base = BluetoothHelper.getInstance().sendBlueData
                if (base != null) {
                    base.sendBloodPressureDetection(1)
                }
                result.success(null)
            }
            "stopBloodPressure" -> {
                BluetoothHelper.getInstance().sendBlueData?.sendBloodPressureDetection(0)
                result.success(null)
            }
            "requestBattery" -> {
                // Sends the same request as syncTime. Battery readings reach Flutter only through
                // the RCVD_battery_k6 listener.
                BluetoothHelper.getInstance().sendBlueData?.sendSyncInfo()
                result.success(null)
            }
            "requestDeviceInfo" -> {
                // The reply is handled by the RCVD_devInfo_k6 listener, which does its profile or
                // sync step once per connection, so a repeat call does not repeat that step.
                BluetoothHelper.getInstance().sendBlueData?.sendDevInfo()
                BluetoothHelper.getInstance().sendBlueData?.sendSyncInfo()
                result.success(null)
            }
            "requestHistory" -> {
                // Trigger device sync to flush stored data
                BluetoothHelper.getInstance().sendDataManager?.sendDevicePairFinish(1.toByte())
                BluetoothHelper.getInstance().sendBlueData?.sendSyncInfo()
                result.success(null)
            }
            "startTemperature" -> {
                // Returns pushRaw's result: false when sendDataManager is null or a reflective
                // step throws, true otherwise.
                result.success(pushRaw(K6Protocol.TEMPERATURE_REAL, byteArrayOf(1)))
            }
            "stopTemperature" -> {
                result.success(pushRaw(K6Protocol.TEMPERATURE_REAL, byteArrayOf(0)))
            }
            "findDevice" -> {
                BluetoothHelper.getInstance().sendBlueData?.sendFindDevice()
                result.success(null)
            }
            "rebootDevice" -> {
                BluetoothHelper.getInstance().sendDataManager?.sendDeviceRestart()
                result.success(null)
            }
            "powerOff" -> {
                BluetoothHelper.getInstance().sendDataManager?.sendShutDown()
                result.success(null)
            }
            "factoryReset" -> {
                BluetoothHelper.getInstance().sendDataManager?.sendFactoryReset()
                result.success(null)
            }
            "setDisplayBrightness" -> {
                // Brightness goes out as a raw CEDevData frame of type 0xA1
                // with one value byte; Flutter level 0/1/2 maps to 3/2/1.
                val level = call.argument<Int>("level") ?: 1
                // A missing level defaults to 1. Any value other than 0 or 2, e.g. 5, also sends
                // 0x02.
                val v: Byte = when (level) {
                    0 -> 0x03.toByte()
                    2 -> 0x01.toByte()
                    else -> 0x02.toByte()
                }
                // Builds the same frame pushRaw would for type 0xA1 with one payload byte. The
                // call answers success(null) whatever happens, so errors and a null sender show
                // only in the log.
                try {
                    val sender = BluetoothHelper.getInstance().sendDataManager
                    if (sender != null) {
                        val ceCls = Class.forName("ce.com.cenewbluesdk.entity.CEDevData")
                        val ceCtor = ceCls.getConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        val ce = ceCtor.newInstance(1, 0x00A1) // type 0xA1
                        ceCls.getMethod("setItemL", Int::class.javaPrimitiveType).invoke(ce, 1)
                        ceCls.getMethod("setItemNumber", Int::class.javaPrimitiveType).invoke(ce, 1)
                        ceCls.getMethod("setData", ByteArray::class.java).invoke(ce, byteArrayOf(v))
                        val pushMethod = sender.javaClass.getDeclaredMethod("push", ceCls)
                        pushMethod.isAccessible = true
                        pushMethod.invoke(sender, ce)
                    }
                } catch (e: Exception) {
                    Log.w("CoolwearPlugin", "setDisplayBrightness not supported: $e")
                }
                result.success(null)
            }
            "setDisplayScreenDuration" -> {
                // Example: 20 is sent as 10, 1 as 3, and a missing value as 5.
                val seconds = (call.argument<Int>("seconds") ?: 5).coerceIn(3, 10)
                try {
                    BluetoothHelper.getInstance().sendDataManager?.sendSetting(
                        K6_SendDevSettingStruct(seconds.toByte(), 0x01.toByte(), 0x00.toByte())
                    )
                } catch (e: Exception) {
                    Log.w("CoolwearPlugin", "setDisplayScreenDuration not supported: $e")
                }
                result.success(null)
            }
            "setTimeFormat" -> {
                // The SDK value is the inverse of the Flutter one.
                val flutter = call.argument<Int>("format") ?: 0
                // Only 0 maps to 1. Every other value, including 2, maps to 0.
                val sdk = if (flutter == 0) 1 else 0
                BluetoothHelper.getInstance().sendBlueData?.sendTimeFormat(sdk)
                result.success(null)
            }
            "setUserProfile" -> {
                // 身高(cm)/体重(kg)/年龄/性别。
                profileHeight = (call.argument<Number>("height")?.toDouble() ?: 170.0).toInt()
                profileWeight = (call.argument<Number>("weight")?.toDouble() ?: 70.0).toInt()
                profileAge = call.argument<Int>("age") ?: 25
                profileSex = call.argument<Int>("gender") ?: 1
                BluetoothHelper.getInstance().sendDataManager?.sendUserInfo(
                    K6_SendUserInfo(0, profileSex, profileAge, profileHeight, profileWeight, 0)
                )
                result.success(null)
            }
            "setDisplayRaiseToWake" -> {
                // Only an exact true enables it, and the window is fixed to the whole day, 0:00 to
                // 23:59.
                val enabled = if (call.argument<Boolean>("enable") == true) 1 else 0
                BluetoothHelper.getInstance().sendBlueData
                    ?.sendHandRiseWitch(0, 0, 23, 59, enabled)
                result.success(null)
            }
            "setDisplayRaiseToWakeB8" -> {
                // Raise-to-wake with its time window and screen-on seconds,
                // pushed as a raw type-127 CEDevData frame. When that push isn't
                // possible, fall back to the plain hand-rise command.
                val enabled = call.argument<Boolean>("enable")?.let { if (it) 1 else 0 } ?: 0
                // Defaults give a whole-day window. durS is clamped like setDisplayScreenDuration,
                // e.g. 15 becomes 10.
                val sh = call.argument<Int>("startH") ?: 0
                val sm = call.argument<Int>("startM") ?: 0
                val eh = call.argument<Int>("endH") ?: 23
                val em = call.argument<Int>("endM") ?: 59
                val durS = (call.argument<Int>("seconds") ?: 5).coerceIn(3, 10)
                // push() is not public on the sender — call it reflectively.
                val sender = BluetoothHelper.getInstance().sendDataManager
                // pushed is true only when every reflective step ran without throwing. A null
                // sender also counts as not pushed.
                val pushed = if (sender != null) {
                    try {
                        val ceCls = Class.forName("ce.com.cenewbluesdk.entity.CEDevData")
                        val ceCtor = ceCls.getConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        val ce = ceCtor.newInstance(1, 127)
                        // Item length 6 matches the six payload bytes below: enabled, start hour,
                        // start minute, end hour, end minute, seconds.
                        ceCls.getMethod("setItemL", Int::class.javaPrimitiveType).invoke(ce, 6)
                        ceCls.getMethod("setItemNumber", Int::class.javaPrimitiveType).invoke(ce, 1)
                        ceCls.getMethod("setData", ByteArray::class.java).invoke(
                            ce,
                            byteArrayOf(
                                enabled.toByte(), sh.toByte(), sm.toByte(),
                                eh.toByte(), em.toByte(), durS.toByte()
                            )
                        )
                        val pushMethod = sender.javaClass.getDeclaredMethod("push", ceCls)
                        pushMethod.isAccessible = true
                        pushMethod.invoke(sender, ce)
                        true
                    } catch (e: Exception) {
                        Log.w("CoolwearPlugin", "setDisplayRaiseToWakeB8 CEDevData failed: $e")
                        false
                    }
                } else {
                    false
                }
                if (!pushed) {
                    // The fallback carries the same window and flag but no screen-on seconds,
                    // since sendHandRiseWitch takes none.
                    BluetoothHelper.getInstance().sendBlueData
                        ?.sendHandRiseWitch(sh, sm, eh, em, enabled)
                }
                result.success(null)
            }
            "setDisplayDnd" -> {
                // Defaults give a 22:00 to 07:00 window, and only an exact true enables it.
                val enabled = if (call.argument<Boolean>("enabled") == true) 1 else 0
                val sh = call.argument<Int>("startH") ?: 22
                val sm = call.argument<Int>("startM") ?: 0
                val eh = call.argument<Int>("endH") ?: 7
                val em = call.argument<Int>("endM") ?: 0
                BluetoothHelper.getInstance().sendBlueData
                    ?.sendNoDisturb(sh, sm, eh, em, enabled)
                result.success(null)
            }
            "setDisplayWearingHand" -> {
                // hand is masked to its low byte, e.g. 257 is sent as 1. The frame is built like
                // pushRaw with type 157, but failures are only logged and the call always answers
                // success(null).
                val hand = call.argument<Int>("hand") ?: 0
                try {
                    val sender = BluetoothHelper.getInstance().sendDataManager
                    if (sender != null) {
                        val ceCls = Class.forName("ce.com.cenewbluesdk.entity.CEDevData")
                        val ceCtor = ceCls.getConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        val ce = ceCtor.newInstance(1, 157) // type 0x9D
                        ceCls.getMethod("setItemL", Int::class.javaPrimitiveType).invoke(ce, 1)
                        ceCls.getMethod("setItemNumber", Int::class.javaPrimitiveType).invoke(ce, 1)
                        ceCls.getMethod("setData", ByteArray::class.java)
                            .invoke(ce, byteArrayOf((hand and 0xFF).toByte()))
                        val pushMethod = sender.javaClass.getDeclaredMethod("push", ceCls)
                        pushMethod.isAccessible = true
                        pushMethod.invoke(sender, ce)
                    }
                } catch (e: Exception) {
                    Log.w("CoolwearPlugin", "setDisplayWearingHand not supported: $e")
                }
                result.success(null)
            }
            "debugPushRaw" -> {
                // Push any frame type and payload as is.
                val type = call.argument<Int>("type") ?: 0
                // Each number is truncated to a byte, e.g. 300 becomes 44 and -1 becomes 0xFF. A
                // missing list gives an empty payload and item length 0.
                val payload = (call.argument<List<Number>>("data") ?: emptyList())
                    .map { it.toInt().toByte() }.toByteArray()
                result.success(pushRaw(type, payload))
            }
            "appControlTakePhoto" -> {
                val enable = call.argument<Boolean>("enable") == true
                BluetoothHelper.getInstance().sendDataManager?.sendPhotoSwitch(enable)
                result.success(null)
            }
            "sendCall" -> {
                val state = call.argument<Int>("state") ?: 2
                BluetoothHelper.getInstance().sendDataManager?.sendCall(state)
                result.success(null)
            }
            "pushMessage" -> {
                // A missing type is sent as 0x10, and larger values keep only their low byte.
                // Title and content default to empty, and the phone's current time goes out with
                // the message.
                val type = (call.argument<Int>("type") ?: 0x10).toByte()
                val title = call.argument<String>("title") ?: ""
                val content = call.argument<String>("content") ?: ""
                BluetoothHelper.getInstance().sendDataManager?.sendMessage_notice(
                    System.currentTimeMillis(), title, content, type
                )
                result.success(null)
            }
            "getCapabilities" -> {
                // Null until the first FUNCTION_CONTROL report. lastCapabilities is not cleared on
                // disconnect, so after switching devices this returns the last report received
                // until a new one arrives.
                val caps = lastCapabilities
                result.success(if (caps != null) capabilitiesToMap(caps) else null)
            }
            "sendDailyGoals" -> {
                // Unlike most branches, a null sender is answered with not_connected instead of
                // being skipped.
                val sender = BluetoothHelper.getInstance().sendBlueData
                if (sender == null) {
                    result.error("not_connected", "sendDailyGoals: sender is null", null)
                    return
                }
                val steps = call.argument<Int>("steps") ?: 0
                val distance = call.argument<Int>("distance") ?: 0
                val calories = call.argument<Int>("calories") ?: 0
                val sleep = call.argument<Int>("sleep") ?: 0
                // The Flutter duration argument is what goes out as the active-hour goal.
                val activeHour = call.argument<Int>("duration") ?: 0
                sender.sendDailyGoals(steps, distance, calories, sleep, activeHour)
                result.success(null)
            }
            "ackSleep" -> {
                // App 已确认这段睡眠记录，可以删掉持久化缓存了
                val id = call.argument<Number>("id")?.toLong()
                if (id == null) {
                    result.error("INVALID_ARGS", "id is null", null)
                } else {
                    PendingSleepStore.remove(ctx, id)
                    result.success(null)
                }
            }
            "pendingSleep" -> {
                // 返回还没确认的睡眠记录
                result.success(PendingSleepStore.list(ctx))
            }
            "sendAppSport" -> {
                // type and status are required, while time and distance default to 0. The watch's
                // own session state comes back on the sport stream with kind app.
                val type = call.argument<Int>("type")
                val status = call.argument<Int>("status")
                val time = call.argument<Int>("time") ?: 0
                val distance = call.argument<Int>("distance") ?: 0
                if (type == null || status == null) {
                    result.error("BAD_ARGS", "type and status are required", null)
                } else {
                    val sender = BluetoothHelper.getInstance().sendBlueData
                    if (sender == null) {
                        // sender 为空时直接报错，不调用 SDK
                        result.error("NOT_READY", "SDK is not connected", null)
                    } else {
                        Log.d("CoolwearPlugin", "sendAppSport status=$status")
                        sender.sendAppSport(type, status, time, distance)
                        result.success(null)
                    }
                }
            }
            else -> result.notImplemented()
        }
    }


    /**
     * Registers one SDK listener per data key, or nothing at all when rcvDataManager is null. Each
     * listener builds its maps where the SDK calls it, posts only the sink call, and returns false
     * to the SDK.
     */
    private fun registerDataListeners() {
        val rcv = BluetoothHelper.getInstance().rcvDataManager ?: return

        // --- Connection state: 1 = connected, 2 = connecting, else disconnected ---
        rcv.addBleDataResultListener(
            "RCVD_BLUE_CONNECT_STATE_CHANGE"
        ) { state: Int? ->
            Log.d("CoolwearPlugin", "Connection state: $state")
            when (state) {
                1 -> {
                    // On state 1 the helper's pairing step is finished before Flutter hears
                    // connected.
                    BluetoothHelper.getInstance().devicePairFinish(1)
                    mainHandler.post {
                        connectionSink?.success(mapOf("state" to "connected"))
                    }
                }
                2 -> {
                    mainHandler.post {
                        connectionSink?.success(mapOf("state" to "connecting"))
                    }
                }
                else -> {
                    // Any other state, null included, resets the once-per-connect sync flag and
                    // the heart-config key. The next connect therefore syncs again and resends the
                    // heart config even if it is unchanged.
                    hasSyncedAfterConnect = false
                    lastSentHeartKey = -1
                    mainHandler.post {
                        connectionSink?.success(mapOf("state" to "disconnected"))
                    }
                }
            }
            false
        }

        // --- Pairing finished ---
        rcv.addBleDataResultListener(
            "RCVD_dealPairFinish_k6"
        ) { _: Any? ->
            Log.d("CoolwearPlugin", "Pairing finished \u2014 requesting device info")
            // The reply goes to the RCVD_devInfo_k6 listener, which does the once-per-connect
            // sync.
            BluetoothHelper.getInstance().sendBlueData?.sendDevInfo()
            false
        }

        // --- Capabilities ---
        rcv.addBleDataResultListener(
            "RCVD_DATA_TYPE_FUNCTION_CONTROL"
        ) { capabilities: K6_DATA_TYPE_FUNCTION_CONTROL? ->
            Log.d("CoolwearPlugin", "RCVD FUNCTION_CONTROL: ${capabilitiesToMap(capabilities!!)}")
            // Stored for getCapabilities and sendHeartMonitor, replacing any earlier report.
            lastCapabilities = capabilities
            // Capabilities decide whether SpO2 auto-measure can be armed; resend
            // the monitor config if it changed.
            sendHeartMonitor(onlyIfChanged = true)
            // Capabilities reach Flutter as a connection event with state capabilities, not on the
            // health stream.
            mainHandler.post {
                connectionSink?.success(
                    mapOf("state" to "capabilities", "capabilities" to capabilitiesToMap(capabilities))
                )
            }
            false
        }

        // --- Heart rate AutoSwitch state (log only) ---
        rcv.addBleDataResultListener(
            "RCVD_K6_DATA_TYPE_HEART_AUTO_SWITCH"
        ) { info: K6_DATA_TYPE_HEART_AUTO_SWITCH? ->
            val auto = info?.getAutoHROnoff()
            val hr24 = info?.getHr24hOnoff()
            Log.d("CoolwearPlugin", "RCVD HEART_AUTO_SWITCH: auto=$auto hr24h=$hr24")
            false
        }

        // --- Device info ---
        rcv.addBleDataResultListener(
            "RCVD_devInfo_k6"
        ) { info: K6_DevInfoStruct? ->
            val fw = info?.softwareVer ?: ""
            Log.d("CoolwearPlugin", "RCVD DEVINFO: hw=${info?.hardwareVer} sw=$fw")
            // Once per connect: firmware starting with "779" gets the user
            // profile, any other a sync request.
            if (!hasSyncedAfterConnect) {
                // Set before sending and cleared only by the disconnect branch of the connection
                // listener. A second device-info report in one connection, e.g. after
                // requestDeviceInfo, therefore only emits the deviceInfo event.
                hasSyncedAfterConnect = true
                if (fw.startsWith("779")) {
                    BluetoothHelper.getInstance().sendDataManager?.sendUserInfo(
                        K6_SendUserInfo(0, profileSex, profileAge, profileHeight, profileWeight, 0)
                    )
                } else {
                    BluetoothHelper.getInstance().sendBlueData?.sendSyncInfo()
                }
            }
            // Every device-info report emits this event, whether or not it triggered the sync.
            mainHandler.post {
                connectionSink?.success(
                    mapOf("state" to "deviceInfo", "version" to fw)
                )
            }
            false
        }

        // --- Battery ---
        rcv.addBleDataResultListener(
            "RCVD_battery_k6"
        ) { battery: K6_DATA_TYPE_BATTERY_INFO? ->
            Log.d("CoolwearPlugin", "RCVD BATTERY: ${battery?.battery}%")
            battery?.let {
                // charging is sent as 1 or 0, and the timestamp is the phone's time at receipt,
                // not a device time.
                val pct = it.getBattery()
                val charging = if (it.isChargerStatus) 1 else 0
                val ts = System.currentTimeMillis()
                mainHandler.post {
                    healthSink?.success(
                        mapOf(
                            "type" to "battery",
                            "values" to mapOf("battery" to pct, "charging" to charging),
                            "timestamp" to ts
                        )
                    )
                }
            }
            false
        }

        // --- Heart rate ---
        // Every sample with a positive reading is reported, with the last
        // sample as the current value.
        rcv.addBleDataResultListener(
            "RCVD_SPORT_HEART_FOR_SHOW"
        ) { data: ArrayList<K6_HeartStruct>? ->
            Log.d("CoolwearPlugin", "RCVD HR: list size=${data?.size}")
            if (data == null) return@addBleDataResultListener false
            val lastItem = data.lastOrNull() ?: return@addBleDataResultListener false
            // One now value serves every sample of the frame, so all missing device times in it
            // map to the same ms value.
            val nowMs = System.currentTimeMillis()
            // records keeps only positive readings, while hr and timestamp come from the last
            // sample as is. Example: samples 72 then 0 give records with just 72, but hr 0 and the
            // second sample's time.
            val records = data
                .filter { it.heartNums > 0 }
                .map { mapOf("time" to recordMs(it.time, nowMs), "hr" to it.heartNums) }
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "heartRate",
                        "values" to mapOf("hr" to lastItem.heartNums, "records" to records),
                        "timestamp" to recordMs(lastItem.time, nowMs)
                    )
                )
            }
            false
        }
        // Daily heart data goes out in the same heartRate shape as the samples above, so Flutter
        // cannot tell the two sources apart.
        rcv.addBleDataResultListener(
            "RCVD_Daily_Heart_k6"
        ) { data: ArrayList<K6_HeartStruct>? ->
            Log.d("CoolwearPlugin", "RCVD HR: list size=${data?.size}")
            if (data == null) return@addBleDataResultListener false
            val lastItem = data.lastOrNull() ?: return@addBleDataResultListener false
            val nowMs = System.currentTimeMillis()
            val records = data
                .filter { it.heartNums > 0 }
                .map { mapOf("time" to recordMs(it.time, nowMs), "hr" to it.heartNums) }
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "heartRate",
                        "values" to mapOf("hr" to lastItem.heartNums, "records" to records),
                        "timestamp" to recordMs(lastItem.time, nowMs)
                    )
                )
            }
            false
        }
        // Sport heart data goes out as a heartRate health event and, when its last sample is
        // positive, also on the sport stream.
        rcv.addBleDataResultListener(
            "RCVD_Sport_Heart_k6"
        ) { data: ArrayList<K6_HeartStruct>? ->
            Log.d("CoolwearPlugin", "RCVD HR: list size=${data?.size}")
            if (data == null) return@addBleDataResultListener false
            val lastItem = data.lastOrNull() ?: return@addBleDataResultListener false
            val nowMs = System.currentTimeMillis()
            val records = data
                .filter { it.heartNums > 0 }
                .map { mapOf("time" to recordMs(it.time, nowMs), "hr" to it.heartNums) }
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "heartRate",
                        "values" to mapOf("hr" to lastItem.heartNums, "records" to records),
                        "timestamp" to recordMs(lastItem.time, nowMs)
                    )
                )
                // Mirror sport heart samples onto the sport channel.
                if (lastItem.heartNums > 0) {
                    // Reached only when the last sample is positive; a zero still goes out as the
                    // health event above.
                    sportSink?.success(
                        mapOf(
                            "kind" to "heart",
                            "hr" to lastItem.heartNums,
                            "timestamp" to recordMs(lastItem.time, nowMs)
                        )
                    )
                }
            }
            false
        }

        // --- App-driven sport: the watch's app-sport session state ---
        rcv.addBleDataResultListener(
            "RCVD_APP_SPORT"
        ) { data: K6_SEND_APP_SPORT_STRUCT? ->
            if (data == null) return@addBleDataResultListener false
            mainHandler.post {
                sportSink?.success(
                    mapOf(
                        "kind" to "app",
                        "type" to data.type,
                        "status" to data.status,
                        "time" to data.time,
                        "distance" to data.distance
                    )
                )
            }
            false
        }

        // --- MIX sport records ---
        rcv.addBleDataResultListener(
            "RCVD_MIX_SPORT_DATA_k6"
        ) { data: ArrayList<K6_Mix_sport_Struct>? ->
            if (data == null) return@addBleDataResultListener false
            // Start and end times are forwarded raw, not through recordMs as health events are.
            val records = data.map { it ->
                mapOf(
                    "type" to it.sport_type,
                    "start" to it.startTime,
                    "end" to it.endTime,
                    "total" to it.totalTime,
                    "steps" to it.step,
                    "distance" to it.distance,
                    "calories" to it.calories,
                    "avgSpeed" to it.avgSpeed,
                    "maxSpeed" to it.maxSpeed,
                    "avgHr" to it.avgHr,
                    "maxHr" to it.maxHr
                )
            }
            mainHandler.post {
                sportSink?.success(mapOf("kind" to "mix", "records" to records))
            }
            false
        }

        // --- SpO2 ---
        rcv.addBleDataResultListener(
            "RCVD_DATA_TYPE_REAL_O2"
        ) { data: ArrayList<K6_DATA_TYPE_REAL_O2>? ->
            Log.d("CoolwearPlugin", "RCVD SpO2: list size=${data?.size}")
            if (data == null) return@addBleDataResultListener false
            val lastItem = data.lastOrNull() ?: return@addBleDataResultListener false
            val nowMs = System.currentTimeMillis()
            // Readings of 0 or below are left out of records, while bo still shows the last
            // reading as is.
            val records = data
                .filter { it.getValue() > 0 }
                .map { mapOf("time" to recordMs(it.time, nowMs), "bo" to it.getValue()) }
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "bloodOxygen",
                        "values" to mapOf("bo" to lastItem.getValue(), "records" to records),
                        "timestamp" to recordMs(lastItem.time, nowMs)
                    )
                )
            }
            false
        }
        // 历史血氧事件按实时血氧同样处理
        rcv.addBleDataResultListener(
            "RCVD_DATA_TYPE_REAL_O2_HISTORY"
        ) { data: ArrayList<K6_DATA_TYPE_REAL_O2>? ->
            Log.d("CoolwearPlugin", "RCVD SpO2: list size=${data?.size}")
            if (data == null) return@addBleDataResultListener false
            val lastItem = data.lastOrNull() ?: return@addBleDataResultListener false
            val nowMs = System.currentTimeMillis()
            val records = data
                .filter { it.getValue() > 0 }
                .map { mapOf("time" to recordMs(it.time, nowMs), "bo" to it.getValue()) }
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "bloodOxygen",
                        "values" to mapOf("bo" to lastItem.getValue(), "records" to records),
                        "timestamp" to recordMs(lastItem.time, nowMs)
                    )
                )
            }
            false
        }

        // --- Blood pressure ---
        rcv.addBleDataResultListener(
            "RCVD_DATA_TYPE_REAL_BP"
        ) { data: ArrayList<K6_DATA_TYPE_REAL_BP>? ->
            Log.d("CoolwearPlugin", "RCVD BP: list size=${data?.size}")
            if (data == null) return@addBleDataResultListener false
            val lastItem = data.lastOrNull() ?: return@addBleDataResultListener false
            val nowMs = System.currentTimeMillis()
            // A record is kept only when both values are positive, e.g. 120/0 is dropped. sbp and
            // dbp still come from the last sample even if one of them is 0.
            val records = data
                .filter { it.bp_sbp > 0 && it.bp_dbp > 0 }
                .map { mapOf(
                    "time" to recordMs(it.time, nowMs),
                    "sbp" to it.bp_sbp,
                    "dbp" to it.bp_dbp
                ) }
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "bloodPressure",
                        "values" to mapOf(
                            "sbp" to lastItem.bp_sbp,
                            "dbp" to lastItem.bp_dbp,
                            "records" to records
                        ),
                        "timestamp" to recordMs(lastItem.time, nowMs)
                    )
                )
            }
            false
        }

        // --- HRV ---
        rcv.addBleDataResultListener(
            "RCVD_SPORT_HRV_FOR_SHOW"
        ) { data: ArrayList<K6_HrvStruct>? ->
            if (data == null) return@addBleDataResultListener false
            // Same rules as heart rate: positive values go into records, and the last sample is
            // the current value.
            val lastItem = data.lastOrNull() ?: return@addBleDataResultListener false
            val nowMs = System.currentTimeMillis()
            val records = data
                .filter { it.hrvNums > 0 }
                .map { mapOf("time" to recordMs(it.time, nowMs), "hrv" to it.hrvNums) }
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "hrv",
                        "values" to mapOf("hrv" to lastItem.hrvNums, "records" to records),
                        "timestamp" to recordMs(lastItem.time, nowMs)
                    )
                )
            }
            false
        }

        // --- Temperature ---
        // Type-46 frames are routed to this processor below.
        rcv.addBleDataResultListener(
            "RCVD_SPORT_TEMP_FOR_SHOW"
        ) { data: ArrayList<K6_TempStruct>? ->
            Log.d("CoolwearPlugin", "RCVD TEMP: list size=${data?.size}")
            if (data == null) return@addBleDataResultListener false
            val lastItem = data.lastOrNull() ?: return@addBleDataResultListener false
            val nowMs = System.currentTimeMillis()
            // Temperatures are floats, and only values above 0 go into records.
            val records = data
                .filter { it.getTempValue() > 0f }
                .map { mapOf("time" to recordMs(it.time, nowMs), "temp" to it.getTempValue()) }
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "temperature",
                        "values" to mapOf("temp" to lastItem.getTempValue(), "records" to records),
                        "timestamp" to recordMs(lastItem.time, nowMs)
                    )
                )
            }
            false
        }
        // Register data type 46 on the temperature processor.
        try {
            // Looks up the processor held under the RCVD_SPORT_TEMP_FOR_SHOW key and adds frame
            // type 46 to it through the private addDataType. Any failure is logged and only the
            // type-46 routing is lost; the listeners registered above stay in place.
            val getter = rcv.javaClass.getMethod(
                "getResultListenerByDataTypeStr", String::class.java
            )
            val temperProcessor = getter.invoke(rcv, "RCVD_SPORT_TEMP_FOR_SHOW")
            if (temperProcessor != null) {
                // private addDataType is declared on BaseK6AnalysiDevData; walk
                // up the class hierarchy to reach it
                var owner: Class<*>? = temperProcessor.javaClass
                // getDeclaredMethod sees only methods declared on that exact class. The loop
                // therefore climbs superclasses until one has the simple name BaseK6AnalysiDevData
                // or the chain ends.
                while (owner != null && owner.simpleName != "BaseK6AnalysiDevData") {
                    owner = owner.superclass
                }
                if (owner != null) {
                    val addDataType = owner.getDeclaredMethod("addDataType", Int::class.javaPrimitiveType)
                    addDataType.isAccessible = true
                    addDataType.invoke(temperProcessor, 46)
                }
                Log.d("CoolwearPlugin", "Temperature (type 46) routed to the temperature processor")
            }
        } catch (e: Exception) {
            Log.w("CoolwearPlugin", "cannot route temperature frames: $e")
        }

        // --- Sport data ---
        rcv.addBleDataResultListener(
            "RCVD_SPORT_DATA_k6"
        ) { data: ArrayList<K6_Sport>? ->
            if (data == null) return@addBleDataResultListener false
            // time is the SDK's starTime as is, and timestamp is the phone's time at receipt.
            val records = data.map { it ->
                mapOf(
                    "time" to it.starTime,
                    "steps" to it.walkSteps,
                    "distance" to it.distance,
                    "calories" to it.calories,
                    "duration" to it.duration
                )
            }
            val ts = System.currentTimeMillis()
            mainHandler.post {
                healthSink?.success(
                    mapOf(
                        "type" to "steps",
                        "values" to mapOf("records" to records),
                        "timestamp" to ts
                    )
                )
            }
            false
        }

        // --- Photo control ---
        rcv.addBleDataResultListener(
            "RCVD_TAKE_PHOTOS_k6"
        ) { _: Any? ->
            mainHandler.post { photoSink?.success(null) }
            false
        }

        // --- Sleep ---
        // All sessions arrive in one K6_sleepData. 每条会话先存进
        // PendingSleepStore 再上报；Flutter 端用 ackSleep 确认后删除，
        // 没确认的可以用 pendingSleep 取回。
        rcv.addBleDataResultListener(
            "RCVD_K6_SLEEP_DATA"
        ) { data: K6_sleepData? ->
            if (data == null) return@addBleDataResultListener false
            // A null session list is treated as empty, so the frame emits no events.
            val sessions = data.getK6SleepData() ?: emptyList()
            Log.d("CoolwearPlugin", "sleep frame, ${sessions.size} sessions")
            val nowMs = System.currentTimeMillis()
            // Each session is saved and posted on its own, so one frame can produce several sleep
            // events.
            for (s in sessions) {
                val start = s.getStartTime()
                val end = s.getEndTime()
                // id and endTime hold the same value: end in ms, or nowMs when end is 0 or less.
                // Example: end 2_000_000 in seconds gives id 2_000_000_000. Sessions with the same
                // end share an id, and the store keeps only the later one. startTime is 0 when
                // start is 0 or less, instead of the now fallback recordMs uses.
                val record = mapOf(
                    "id" to recordMs(end, nowMs),
                    "totalMin" to s.getSleepTime(),
                    "deepMin" to s.getDeepTime(),
                    "lightMin" to s.getLightTime(),
                    "awakeMin" to s.getMovementTime(),
                    "startTime" to (if (start > 0) recordMs(start, nowMs) else 0L),
                    "endTime" to recordMs(end, nowMs),
                    "stages" to (s.getK6_sleeps() ?: emptyList()).map {
                        mapOf("type" to it.getSleepType(), "time" to recordMs(it.getSleepTime(), nowMs))
                    },
                    "detail" to (s.getSleepDetail() ?: "")
                )
                // 先存，再上报。
                PendingSleepStore.add(context, record)
                // add uses the plugin's context field and runs before this post, so the session is
                // stored even when no health listener is attached. With a null context it is only
                // logged.
                mainHandler.post {
                    healthSink?.success(
                        mapOf("type" to "sleep", "values" to record, "timestamp" to recordMs(end, nowMs))
                    )
                }
            }
            false
        }
    }

    /**
     * Pushes a raw CEDevData frame of the given type through the sender's
     * non-public push method. Returns whether the push went through without
     * throwing.
     */
    private fun pushRaw(type: Int, data: ByteArray): Boolean {
        return try {
            // Item length is data.size, with a single item. getDeclaredMethod finds push only when
            // it is declared on the sender's exact runtime class; otherwise NoSuchMethodException
            // makes this return false.
            val sender = BluetoothHelper.getInstance().sendDataManager ?: return false
            val ceCls = Class.forName("ce.com.cenewbluesdk.entity.CEDevData")
            val ceCtor = ceCls.getConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            val ce = ceCtor.newInstance(1, type)
            ceCls.getMethod("setItemL", Int::class.javaPrimitiveType).invoke(ce, data.size)
            ceCls.getMethod("setItemNumber", Int::class.javaPrimitiveType).invoke(ce, 1)
            ceCls.getMethod("setData", ByteArray::class.java).invoke(ce, data)
            val push = sender.javaClass.getDeclaredMethod("push", ceCls)
            push.isAccessible = true
            push.invoke(sender, ce)
            true
        } catch (e: Exception) {
            Log.w("CoolwearPlugin", "pushRaw type=$type failed: $e")
            false
        }
    }

    // Sends the wanted auto heart-rate config. SpO2 is only armed when the
    // band's capabilities report O2 auto switch support; the interval is
    // rounded down to a multiple of 5 and kept within 5..60 minutes.
    // onlyIfChanged skips a resend of the last sent config.
    private fun sendHeartMonitor(onlyIfChanged: Boolean = false) {
        // Nothing is sent until setHeartRateMonitor has set heartMonitorWanted.
        val hrWanted = heartMonitorWanted ?: return
        val hr = if (hrWanted) 1 else 0
        val caps = lastCapabilities
        val spo2 = if (spo2MonitorWanted && caps != null && caps.isO2AutoSwitch()) 1 else 0
        // Example: 47 becomes 45, 3 becomes 0 and then 5, and 90 becomes 60.
        val interval = (heartIntervalMin / 5 * 5).coerceIn(5, 60)
        // hr*2+spo2 is 0 to 3 and the interval is at most 60, so each combination gives a distinct
        // key, e.g. heart on, SpO2 on and 45 minutes give 345.
        val key = (hr * 2 + spo2) * 100 + interval
        if (onlyIfChanged && key == lastSentHeartKey) return
        lastSentHeartKey = key
        BluetoothHelper.getInstance().sendBlueData?.sendHeartAutoSwitch(hr, spo2, interval)
        Log.d("CoolwearPlugin", "sendHeartMonitor auto=$hr interval=$interval spo2=$spo2")
    }

    /**
     * hasHeartRate and hasSleep are always true, and hasGPS and hasStress are always false. Every
     * other entry reads the device's report.
     */
    private fun capabilitiesToMap(ctrl: K6_DATA_TYPE_FUNCTION_CONTROL): Map<String, Any?> {
        return mapOf(
            "hasHeartRate" to true,
            "hasBloodPressure" to ctrl.isHasBp(),
            "hasBloodOxygen" to ctrl.isHasO2(),
            "hasHRV" to ctrl.isHasHrvSupported(),
            "hasSleep" to true,
            "hasTemperature" to ctrl.isHasTemperature(),
            "hasGPS" to false,
            "hasECG" to ctrl.isHasEcg(),
            "hasStress" to false,
            "hasGestureSupported" to ctrl.isHasGestureSupported(),
            "hasNavigation" to ctrl.isHasNavigation(),
            "hasWeatherNow" to ctrl.isHasWeatherNow(),
            "hasGame" to ctrl.isHasGame(),
            "hasContacts" to ctrl.isHasContacts(),
            "hasHR24H" to ctrl.isHasHR24H(),
            "hasO2AutoSwitch" to ctrl.isO2AutoSwitch(),
            "hasWomanStage" to ctrl.isHasWomanStage(),
            "hasAi" to ctrl.isHasAi(),
            "hasAlipay" to ctrl.isHasALIPAY(),
            "hasHrMeasureButton" to ctrl.isHr_measure_button(),
            "hasQrCodeManager" to ctrl.isQrCodeManager(),
            "hasPhotoWatchface" to ctrl.isPhoto_watchface(),
            "hasBtCall" to ctrl.isBtedr_call(),
            "hasDownloadLogo" to ctrl.isDownload_logo()
        )
    }

    /**
     * Converts a device time to epoch ms: 0 or less falls back to [nowMs],
     * values below 1e11 are taken as seconds and scaled to ms.
     */
    private fun recordMs(deviceTime: Long, nowMs: Long): Long {
        if (deviceTime <= 0L) return nowMs
        // Example: 2_000_000 is below 100_000_000_000 and becomes 2_000_000_000. A value already
        // in ms passes through unchanged.
        if (deviceTime < 100_000_000_000L) return deviceTime * 1000L
        return deviceTime
    }
}
