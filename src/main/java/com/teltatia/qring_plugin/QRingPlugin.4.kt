package com.teltatia.qring_plugin

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.LargeDataHandler
import com.lanriren.ble.base.communication.entity.AlarmEntity
import com.lanriren.ble.base.communication.entity.StartEndTimeEntity
import com.lanriren.ble.base.communication.req.BaseReqCmd
import com.lanriren.ble.base.communication.req.BrightnessSettingsReq
import com.lanriren.ble.base.communication.req.DndReq
import com.lanriren.ble.base.communication.req.FindDeviceReq
import com.lanriren.ble.base.communication.req.PalmScreenReq
import com.lanriren.ble.base.communication.req.ReadAlarmReq
import com.lanriren.ble.base.communication.req.ReadDrinkAlarmReq
import com.lanriren.ble.base.communication.req.RestoreKeyReq
import com.lanriren.ble.base.communication.req.SetANCSReq
import com.lanriren.ble.base.communication.req.SetAlarmReq
import com.lanriren.ble.base.communication.req.SetTimeReq
import com.lanriren.ble.base.communication.req.SimpleKeyPowerOffReq
import com.lanriren.ble.base.communication.req.SimpleKeyReq
import com.lanriren.ble.base.communication.req.TimeFormatReq
import com.lanriren.ble.base.communication.rsp.StartHeartRateRsp
import com.lanriren.ble.base.scan.BleScannerHelper
import com.lanriren.ble.base.util.MessPushUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Routes Flutter method calls to the ring SDK. Many commands answer success as soon as they are
 * handed to the SDK, not when the ring confirms them, and several do not check the connection
 * first.
 */
class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private var application: Application? = null
    private var connectionSink: EventChannel.EventSink? = null
    // MAC passed to the last `connect` call.
    private var lastConnectedMac: String? = null
    // True between `startHeartStream` and `stopHeartStream`.
    @Volatile private var heartStreamMode: Boolean = false
    private val mainHandler = Handler(Looper.getMainLooper())

    // Shared response for the manual measure commands; forwards each sample to emitData.
    private val measureResponse = object : ICommandResponse<StartHeartRateRsp> {
        // All manual measure kinds share this one object, so emitData receives heart, HRV, blood
        // pressure, temperature, SpO2 and stress samples through the same path.
        override fun onDataResponse(resp: StartHeartRateRsp) {
            emitData(resp)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initSdk" -> {
                // Answers success even when ensureSdkInitialized reports failure; later calls
                // check it again.
                ensureSdkInitialized()
                result.success(null)
            }
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")

            // Scanning -------------------------------------------------------
            "startScan" -> {
                // return sends the error and leaves onMethodCall; the scanner needs the
                // application context.
                val c = application ?: return result.error("NO_CONTEXT", "Plugin not attached to application", null)
                BleScannerHelper.getInstance().scanDevice(c, null, scanCallback)
                result.success(null)
            }
            "stopScan" -> {
                val c = application ?: return result.error("NO_CONTEXT", "Plugin not attached to application", null)
                BleScannerHelper.getInstance().stopScan(c)
                result.success(null)
            }

            // Bond -----------------------------------------------------------
            "isBonded" -> {
                result.success(isRingBonded())
            }
            "requestBond" -> {
                // Clears the declined flag only for the MAC from the last connect call; if connect
                // was never called, nothing is cleared.
                lastConnectedMac?.let { setBondDeclined(it, false) }
                try {
                    BleOperateManager.getInstance().bleCreateBond()
                    // True only means bleCreateBond returned without throwing, not that bonding
                    // finished. Exceptions become false rather than a channel error.
                    result.success(true)
                } catch (e: Exception) {
                    Log.w("QRingPlugin", "requestBond failed: $e")
                    result.success(false)
                }
            }

            // Connection -----------------------------------------------------
            "connect" -> {
                // The mac argument is checked before SDK setup, so a missing mac gives BAD_ARGS
                // even when the plugin is not attached.
                val mac = call.argument<String>("mac") ?: return result.error("BAD_ARGS", "mac is required", null)
                if (!ensureSdkInitialized()) {
                    return result.error("SDK_NOT_INITIALIZED", "Plugin not attached to application", null)
                }
                // Recorded before the link is known to succeed, so it keeps the MAC even if this
                // connection attempt fails.
                lastConnectedMac = mac
                if (BleOperateManager.getInstance().isConnected) {
                    Log.i("QRingPlugin", "[QR] connect: already connected -> emit connected")
                    // Already linked: re-enable the large-data channels and report the
                    // connected state ourselves, since no new connect event will arrive.
                    try {
                        // A failure here is only logged and reported through emitDiag; the
                        // connected event below is still sent.
                        LargeDataHandler.getInstance().initEnable()
                        emitDiag("connect: already connected, initEnable ok")
                    } catch (e: Exception) {
                        Log.w("QRingPlugin", "initEnable on already-connected failed: $e")
                        emitDiag("connect: already connected, initEnable failed (${e.javaClass.simpleName})")
                    }
                    // Posted to the main looper because Flutter event sinks must be called on the
                    // platform thread; this callback may already be on it, but posting keeps one
                    // rule for all callers.
                    mainHandler.post {
                        // With no Dart listener the sink is null and this connected event is
                        // dropped, not queued.
                        connectionSink?.success(
                            mapOf(
                                "state" to "connected",
                                "mac" to mac,
                                "name" to null,
                            ),
                        )
                    }
                } else {
                    emitDiag("connect: connectDirectly started")
                    // Returns at once; the result below does not wait for the link to come up.
                    BleOperateManager.getInstance().connectDirectly(mac)
                }
                result.success(null)
            }
            "disconnect" -> {
                // With no SDK this is a silent success, so disconnect is idempotent from Dart's
                // side.
                if (ensureSdkInitialized()) fullDisconnect()
                result.success(null)
            }
            "isConnected" -> {
                // The short-circuit keeps BleOperateManager untouched until the SDK is
                // initialized.
                result.success(ensureSdkInitialized() && BleOperateManager.getInstance().isConnected)
            }
            "unbind" -> {
                if (ensureSdkInitialized()) fullUnbind()
                result.success(null)
            }
            // App-level switch for the keep-alive foreground service.
            "setKeepAliveEnabled" -> {
                // A missing argument counts as false, which stops the service. The setting is
                // saved first; the service starts only if the ring is already connected, otherwise
                // it waits for a later connect.
                val enabled = call.argument<Boolean>("enabled") ?: false
                setKeepAliveEnabled(enabled)
                if (enabled) {
                    if (ensureSdkInitialized() && BleOperateManager.getInstance().isConnected) {
                        startKeepAliveService()
                    }
                } else {
                    // Stopping does not depend on the connection state.
                    stopKeepAliveService()
                }
                result.success(null)
            }
            "isKeepAliveEnabled" -> {
                result.success(keepAliveEnabled())
            }
            "stopKeepAlive" -> {
                stopKeepAliveService()
                result.success(null)
            }

            // Init / device ----------------------------------------------------
            "rebootDevice" -> {
                // Fire-and-forget: no connection check and no response, so success only means the
                // command was handed to CommandHandle.
                CommandHandle.getInstance().executeReqCmdNoCallback(SimpleKeyReq(8.toByte()))
                result.success(null)
            }
            "factoryReset" -> {
                // 0xFF.toByte() is -1 as a signed Kotlin Byte; the bit pattern sent is unchanged.
                CommandHandle.getInstance().executeReqCmdNoCallback(RestoreKeyReq(0xFF.toByte()))
                result.success(null)
            }
            "powerOff" -> {
                // A null callback means any reply from the ring is ignored.
                CommandHandle.getInstance().executeReqCmd(SimpleKeyPowerOffReq(), null)
                result.success(null)
            }
            "findDevice" -> {
                CommandHandle.getInstance().executeReqCmd(FindDeviceReq(), null)
                result.success(null)
            }
            "getBattery" -> {
                if (ensureSdkInitialized() && BleOperateManager.getInstance().isConnected) {
                    // The result carries no level; it only confirms that the read was started.
                    readBattery()
                    result.success(null)
                } else {
                    result.error("NOT_CONNECTED", "Device is not connected", null)
                }
            }
            "getFirmwareVersion" -> {
                readFirmware(result)
            }

            "ringCalibration" -> startRingCalibration(result)
            "cancelRingCalibration" -> {
                cancelRingCalibration()
                result.success(null)
            }
            // OTA is not supported yet; the call always answers with an error.
            "ota" -> {
                @Suppress("UNUSED_VARIABLE") val path = call.argument<String>("filePath")
                result.error("UNSUPPORTED", "TBD: DfuHandle OTA", null)
            }

            // Settings ---------------------------------------------------------
            "setTime" -> {
                CommandHandle.getInstance().executeReqCmd(SetTimeReq(0), null)
                result.success(null)
            }
            "setUserProfile" -> {
                // Arguments are read in a different order from the one the SDK call takes: open is
                // passed last, after rateWarn.
                val is24 = call.argument<Boolean>("is24") ?: true
                val metric = call.argument<Boolean>("metric") ?: true
                val gender = call.argument<Int>("gender") ?: 1
                val age = call.argument<Int>("age") ?: 0
                val height = call.argument<Int>("height") ?: 0
                val weight = call.argument<Int>("weight") ?: 0
                val startTimeOpen = call.argument<Int>("open") ?: 0
                val sbp = call.argument<Int>("sbp") ?: 120
                val dbp = call.argument<Int>("dbp") ?: 90
                val rateWarn = call.argument<Int>("rateWarn") ?: 160
                val cmd = TimeFormatReq.getWriteInstance(
                    is24, metric, gender, age, height, weight,
                    sbp, dbp, rateWarn, startTimeOpen,
                ) as BaseReqCmd
                // The frame is logged before it is sent, so the log shows it even if the send
                // fails.
                logReqFrame("TimeFormatReq(profile)", cmd)
                CommandHandle.getInstance().executeReqCmd(cmd, null)
                result.success(null)
            }
            "setBandPalmScreen" -> {
                // Palm screen, brightness and DND refuse to send when not connected; the other
                // setting writes above do not check.
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    return result.error("NOT_CONNECTED", "Device is not connected", null)
                }
                val enable = call.argument<Boolean>("enable") ?: true
                val left = call.argument<Boolean>("left") ?: true
                val cmd = PalmScreenReq.getWriteInstance(enable, left) as BaseReqCmd
                logReqFrame("PalmScreenReq(bandWrite)", cmd)
                CommandHandle.getInstance().executeReqCmd(cmd, null)
                result.success(null)
            }
            "setBrightness" -> {
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    return result.error("NOT_CONNECTED", "Device is not connected", null)
                }
                val level = call.argument<Int>("level") ?: 0
                val cmd = BrightnessSettingsReq.getWriteInstance(level) as BaseReqCmd
                logReqFrame("BrightnessSettingsReq", cmd)
                CommandHandle.getInstance().executeReqCmd(cmd, null)
                result.success(null)
            }
            "setTimeFormat" -> {
                // Format index 0 means 24-hour time.
                val fmt = call.argument<Int>("format") ?: 0
                // Only 0 selects 24-hour time; any other value, such as 1 or 2, selects 12-hour.
                val is24h = fmt == 0
                CommandHandle.getInstance().executeReqCmd(
                    TimeFormatReq.getWriteInstance(is24h, 0.toByte()) as BaseReqCmd,
                    null,
                )
                result.success(null)
            }
            "setAlarm" -> {
                val index = call.argument<Int>("index") ?: 0
                val enabled = call.argument<Boolean>("enabled") ?: false
                val hour = call.argument<Int>("hour") ?: 0
                val minute = call.argument<Int>("minute") ?: 0
                // enabled is sent as 1 or 0. 0x80.toByte() is -128 as a signed Byte.
                val entity = AlarmEntity(index, if (enabled) 1 else 0, hour, minute, 0x80.toByte())
                CommandHandle.getInstance().executeReqCmd(SetAlarmReq(entity), null)
                result.success(null)
            }
            "readAlarms" -> readAlarmSlots(
                fromIndex = 0x24,
                count = 5,
                name = "ReadAlarmReq",
                requestFactory = { index ->
                    @Suppress("UNCHECKED_CAST")
                    ReadAlarmReq(
                        index as Int
                    ) as com.lanriren.ble.base.communication.req.BaseReqCmd
                },
                result = result,
            )
            "writeAlarm" -> writeAlarmSlot(call, result, drink = false)
            "readDrinkReminder" -> readAlarmSlots(
                fromIndex = 0x28,
                count = 8,
                name = "ReadDrinkAlarmReq",
                requestFactory = { index ->
                    @Suppress("UNCHECKED_CAST")
                    ReadDrinkAlarmReq(
                        index as Int
                    ) as com.lanriren.ble.base.communication.req.BaseReqCmd
                },
                result = result,
            )
            "writeDrinkReminder" -> writeAlarmSlot(call, result, drink = true)
            // Turns on notifications for all apps once the link accepts writes.
            "enableMessagePush" -> runWhenWriteReady(result) {
                // This runs later, once the link accepts writes; runWhenWriteReady answers the
                // result.
                val anc = SetANCSReq()
                anc.setAllOpen()
                CommandHandle.getInstance().executeReqCmd(anc, null)
            }
            "pushMessage" -> {
                val type = call.argument<Int>("type") ?: 1
                val text = call.argument<String>("text") ?: ""
                // type and text are read before deferring, so the block does not touch call later.
                runWhenWriteReady(result) {
                    MessPushUtil.pushMsg(type, text)
                }
            }
            "setTargets" -> writeTargets(call, result)
            "setDnd" -> {
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    return result.error("NOT_CONNECTED", "Device is not connected", null)
                }
                val enabled = call.argument<Boolean>("enabled") ?: false
                val startH = call.argument<Int>("startH") ?: 0
                val startM = call.argument<Int>("startM") ?: 0
                val endH = call.argument<Int>("endH") ?: 0
                val endM = call.argument<Int>("endM") ?: 0
                // Missing times default to 0, giving a 00:00–00:00 window.
                val cmd = DndReq.getWriteInstance(
                    enabled,
                    StartEndTimeEntity(startH, startM, endH, endM),
                ) as BaseReqCmd
                logReqFrame("DndReq", cmd)
                CommandHandle.getInstance().executeReqCmd(cmd, null)
                result.success(null)
            }

            // Settings reads -----------------------------------------------
            "getDeviceSupport" -> readDeviceSupport(result)
            "readTodaySteps" -> readTodaySteps(result)

            // Manual measurement -------------------------------------------
            "manualMeasureHeart" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                if (stop) stopHeartMeasure() else startHeartMeasure()
                result.success(null)
            }
            "manualMeasureHrv" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                // A missing stop argument means start. The same call with stop = true ends the
                // measurement.
                manualMeasure("hrv") { cmd -> cmd.manualModeHrv(measureResponse, stop) }
                result.success(null)
            }
            "manualMeasureBloodPressure" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                manualMeasure("bloodPressure") { cmd -> cmd.manualModeBP(measureResponse, stop) }
                result.success(null)
            }
            "manualMeasureTemperature" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                manualMeasure("temperature") { cmd -> cmd.manualTemperature(measureResponse, stop) }
                result.success(null)
            }
            "manualMeasureSpO2" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                manualMeasure("bloodOxygen") { cmd -> cmd.manualModeSpO2(measureResponse, stop) }
                result.success(null)
            }
            "manualMeasurePressure" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                manualMeasure("stress") { cmd -> cmd.manualModePressure(measureResponse, stop) }
                result.success(null)
            }

            // Real-time stream --------------------------------------------
            "startRealtime" -> {
                startAutoMonitor()
                result.success(null)
            }
            "stopRealtime" -> {
                stopAutoMonitor()
                result.success(null)
            }
            "startHeartStream" -> {
                // The flag is set before the restart so that stopHeartMeasure and
                // startHeartMeasure already see stream mode. @Volatile makes the write visible to
                // SDK callback threads.
                heartStreamMode = true
                // Restart the heart measurement so the stream begins fresh.
                stopHeartMeasure()
                startHeartMeasure()
                result.success(null)
            }
            "stopHeartStream" -> {
                // Cleared before stopping so callbacks that arrive during the stop no longer treat
                // samples as stream data.
                heartStreamMode = false
                stopHeartMeasure()
                result.success(null)
            }

            // Camera remote ---------------------------------------------
            "cameraEnter" -> cameraCommand(0x04, "enter", result)
            "cameraKeepAlive" -> cameraCommand(0x05, "keepAlive", result)
            "cameraExit" -> cameraCommand(0x06, "exit", result)

            // Sport mode ----------------------------------------------
            "sportCommand" -> sportCommand(call, result)
            "writeTouchControl" -> writeTouchControl(call, result)
            "readTouchControl" -> readTouchControl(call, result)
            "writeTouchSleep" -> writeTouchSleep(call, result)
            "writeTouchOnlyControl" -> writeTouchOnlyControl(call, result)
            "readTouchOnlyControl" -> readTouchOnlyControl(result)
            "writeTasbihTarget" -> writeTasbihTarget(call, result)
            "readTasbihTarget" -> readTasbihTarget(result)
            "readTasbihToday" -> readTasbihToday(call, result)
            "resetTasbih" -> resetTasbih(result)
            "setPalmScreen" -> writePalmScreen(call, result)
            "getPalmScreen" -> readPalmScreen(result)

            // Passive measurement --------------------------------------
            "startAutoManualPressure" -> {
                // Only SDK setup is checked here, not the connection; a missing interval is passed
                // on as null.
                if (!ensureSdkInitialized()) {
                    return result.error(
                        "SDK_NOT_INITIALIZED",
                        "Plugin not attached to application",
                        null,
                    )
                }
                val interval = call.argument<Int>("intervalMinutes")
                startAutoManualPressure(interval)
                result.success(null)
            }
            "stopAutoManualPressure" -> {
                stopAutoManualPressure()
                result.success(null)
            }
            "setQringIntervalSettings" -> {
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    // if/else rather than an early return; both branches answer the result exactly
                    // once.
                    result.error("NOT_CONNECTED", "Device is not connected", null)
                } else {
                    // Defaults apply only to missing arguments. pressure, hrv and bp stay null
                    // when absent rather than becoming false, and the BP window defaults to
                    // 00:00–23:59.
                    setQringIntervalSettings(
                        call.argument<Boolean>("heart") ?: false,
                        call.argument<Int>("heartInterval") ?: 30,
                        call.argument<Boolean>("spo2") ?: false,
                        call.argument<Int>("spo2Interval") ?: 60,
                        call.argument<Boolean>("temp") ?: false,
                        call.argument<Int>("tempInterval") ?: 30,
                        call.argument<Boolean>("pressure"),
                        call.argument<Boolean>("hrv"),
                        call.argument<Boolean>("bp"),
                        call.argument<Int>("bpInterval") ?: 60,
                        call.argument<Int>("bpStartHour") ?: 0,
                        call.argument<Int>("bpStartMinute") ?: 0,
                        call.argument<Int>("bpEndHour") ?: 23,
                        call.argument<Int>("bpEndMinute") ?: 59,
                    )
                    result.success(null)
                }
            }
            "getQringIntervalSettings" -> {
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    result.error("NOT_CONNECTED", "Device is not connected", null)
                } else {
                    // The result is answered only when readQringIntervalSettings invokes this
                    // callback, not on this call.
                    readQringIntervalSettings { result.success(it) }
                }
            }

            // History sync --------------------------------------------
            "syncAllHistory" -> {
                val days = call.argument<Int>("days")
                // A missing days argument is passed as null; Dart receives the boolean that
                // startHistorySync returns.
                val ok = startHistorySync(days)
                result.success(ok)
            }
            // Hands the buffered health points to Dart and logs a per-key count.
            "drainHealthBuffer" -> {
                val drained = healthBufferDrain(getHealthBuffer())
                // Example: a drained map with 3 "hr" points and 2 "spo2" points gives total 5 and
                // logs "hr=3, spo2=2". An empty drain logs nothing.
                val total = drained.values.sumOf { it.size }
                if (total > 0) {
                    Log.i(
                        "QRingPlugin",
                        "[QR-buffer] drained $total points: " +
                            drained.entries.joinToString { "${it.key}=${it.value.size}" },
                    )
                }
                // Dart receives the map that healthBufferDrain returns, including keys with empty
                // lists.
                result.success(drained)
            }
            "readSedentary" -> readSedentary(result)
            "writeSedentary" -> writeSedentary(call, result)
            "setBatterySaving" -> writeBatterySaving(call, result)
            "getBatterySaving" -> readBatterySaving(result)
            "readSportHistory" -> readSportHistory(result)

            else -> result.notImplemented()
        }
    }

}
