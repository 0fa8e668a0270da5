package com.teltatia.qring_plugin

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.Constants
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.req.BatterySavingReq
import com.lanriren.ble.base.communication.req.CameraReq
import com.lanriren.ble.base.communication.req.MixtureReq
import com.lanriren.ble.base.communication.req.PhoneSportReq
import com.lanriren.ble.base.communication.req.SetTimeReq
import com.lanriren.ble.base.communication.req.SimpleKeyReq
import com.lanriren.ble.base.communication.req.TouchControlReq
import com.lanriren.ble.base.communication.rsp.BaseRspCmd
import com.lanriren.ble.base.communication.rsp.BatterySavingRsp
import com.lanriren.ble.base.communication.rsp.SetTimeRsp
import com.lanriren.ble.base.communication.rsp.TodaySportDataRsp
import com.lanriren.ble.base.communication.rsp.TouchControlResp
import com.lanriren.ble.base.communication.sport.BaseCallback
import com.lanriren.ble.base.communication.sport.SportPlusEntity
import com.lanriren.ble.base.communication.sport.SportPlusHandle
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class QRingPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    @Volatile
    private var historySyncing = false
    private var lastConnectedMac: String? = null

    private val sportHistoryBusy = AtomicBoolean(false)
    /**
     * No-op handler. The ring's acknowledgement is ignored, and callers are answered as soon as
     * the command is queued.
     */
    private val sportAckResponse = object : ICommandResponse<BaseRspCmd> {
        override fun onDataResponse(resp: BaseRspCmd) {}
    }
    private val mainHandler = Handler(Looper.getMainLooper())


    private fun sportCommand(call: MethodCall, result: Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val status = call.argument<Int>("status")
        val type = call.argument<Int>("type")
        // Both arguments are required. Type is limited to 0..255 so toByte keeps the same bits;
        // for example, 200 is sent as byte -56.
        if (status == null || type == null || status !in 1..4 || type !in 0..255) {
            result.error("bad_args", "status 1..4 and type 0..255 are required", null)
            return
        }
        ensureSportListener()
        try {
            Log.d("QRingPlugin", "[QR-sport] PhoneSportReq status=$status")
            CommandHandle.getInstance().executeReqCmd(
                PhoneSportReq.getSportStatus(
                    status.toByte(), type.toByte()
                ), sportAckResponse
            )
            // Success means the request was handed to the SDK, not that the ring accepted it.
            result.success(null)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-sport] PhoneSportReq failed: $e")
            result.error("sport_failed", e.message, null)
        }
    }

    private fun readSportHistory(reply: Result) {
        if (!sdkLinked()) {
            reply.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // Only one sport history read may run at a time. The busy flag is cleared on every exit:
        // timeout, SDK callback or thrown exception.
        if (!sportHistoryBusy.compareAndSet(false, true)) {
            reply.error("busy", "Sport history read is already running", null)
            return
        }
        // Whichever of timeout, callback or exception wins this flag is the only path that
        // answers, so the Result is replied to exactly once.
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            sportHistoryBusy.set(false)
            Log.w("QRingPlugin", "[QR-sport] history timeout")
            reply.success(null)
        }
        // After 20 s with no history the caller gets success(null), not an error.
        mainHandler.postDelayed(timeout, 20000)
        try {
            val handle = SportPlusHandle()
            handle.timeFormat = "yyyy-MM-dd HH:mm"
            handle.syncSportPlus(object : BaseCallback<List<SportPlusEntity>?>() {
                override fun result(code: Int, data: List<SportPlusEntity>?) {
                    // The SDK callback may arrive off the main thread, so the reply is posted to
                    // the main looper, where Flutter expects Result calls.
                    mainHandler.post {
                        if (!answered.compareAndSet(false, true)) return@post
                        mainHandler.removeCallbacks(timeout)
                        sportHistoryBusy.set(false)
                        // Null data becomes an empty list, so the caller sees [] for "no records"
                        // and null only for a timeout.
                        val records = (data ?: emptyList()).map { e ->
                            mapOf<String, Any>(
                                "type" to e.mSportType,
                                "start" to ringSportStartToEpochSec(e.mStartTime),
                                "duration" to e.mDuration,
                                "distance" to e.mDistance,
                                "calories" to e.mCalories,
                                "avgHr" to e.mRateAvg,
                                "minHr" to e.mRateMin,
                                "maxHr" to e.mRateMax,
                                "steps" to e.steps
                            )
                        }
                        Log.d("QRingPlugin", "[QR-sport] history records=${records.size}")
                        reply.success(records)
                    }
                }
            })
            // The summary request is sent only after the callback is registered, so an early
            // answer is not lost.
            handle.cmdSummary(0)
        } catch (e: Exception) {
            if (answered.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeout)
                sportHistoryBusy.set(false)
                Log.w("QRingPlugin", "[QR-sport] history failed: $e")
                reply.error("sport_history_failed", e.message, null)
            }
        }
    }


    private fun readTodaySteps(reply: Result) {
        if (!sdkLinked()) {
            reply.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // Today's steps are refused while either history read is running.
        if (historySyncing || sportHistoryBusy.get()) {
            reply.error("busy", "History sync is running", null)
            return
        }
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            Log.d("QRingPlugin", "[QR] today steps: ring silent")
            reply.success(null)
        }
        mainHandler.postDelayed(timeout, 5000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                SimpleKeyReq(72.toByte()),
                object : ICommandResponse<TodaySportDataRsp> {
                    override fun onDataResponse(resp: TodaySportDataRsp) {
                        // sportTotal is read on the SDK thread before posting. A null total is
                        // reported like a silent ring: success(null).
                        val t = resp.sportTotal
                        mainHandler.post {
                            if (!answered.compareAndSet(false, true)) return@post
                            mainHandler.removeCallbacks(timeout)
                            if (t == null) {
                                Log.d("QRingPlugin", "[QR] today steps: empty answer")
                                reply.success(null)
                            } else reply.success(
                                mapOf<String, Any>(
                                    "steps" to t.totalSteps,
                                    "runSteps" to t.runningSteps,
                                    "calories" to t.calorie,
                                    "distance" to t.walkDistance,
                                    "activeSeconds" to t.sportDuration
                                )
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            if (answered.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeout)
                Log.w("QRingPlugin", "[QR] today steps failed: ${e.javaClass.simpleName}")
                reply.error("today_steps_failed", e.message, null)
            }
        }
    }


    private fun cameraCommand(
        action: Byte, label: String, result: Result
    ) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        ensureCameraListener()
        try {
            Log.d("QRingPlugin", "[QR-remote] CameraReq($label) action=${action.toInt()}")
            // Sent without a response callback, so success only confirms the send did not throw.
            CommandHandle.getInstance().executeReqCmdNoCallback(CameraReq(action))
            result.success(null)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] CameraReq($label) failed: $e")
            result.error("camera_failed", e.message, null)
        }
    }


    /**
     * Exactly one of onDone or onError runs, and always on the main looper. A timeout calls
     * onDone(null), so a missed answer still completes the call.
     */
    private fun touchTransact(
        req: MixtureReq,
        label: String,
        onError: (String) -> Unit,
        onDone: (TouchControlResp?) -> Unit
    ) {
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-remote] $label timeout")
            // onDone принимает null — так не зависаем при промахе ответа.
            onDone(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            logReqFrame("[QR-remote] $label", req)
            CommandHandle.getInstance().executeReqCmd(req, object : ICommandResponse<TouchControlResp> {
                override fun onDataResponse(resp: TouchControlResp?) {
                    mainHandler.post {
                        if (!answered.compareAndSet(false, true)) return@post
                        mainHandler.removeCallbacks(timeout)
                        onDone(resp)
                    }
                }
            })
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] $label send failed: $e")
            // The timeout is removed before the flag check. If the timeout already fired, onError
            // is skipped because onDone(null) was delivered.
            mainHandler.removeCallbacks(timeout)
            if (answered.compareAndSet(false, true)) {
                val msg = e.message ?: e.javaClass.simpleName
                mainHandler.post { onError(msg) }
            }
        }
    }

    private fun readTouchControl(call: MethodCall, result: Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val touch = call.argument<Boolean>("touch") ?: false
        touchTransact(
            TouchControlReq.getReadInstance(touch),
            "TouchControlReq(read,touch=$touch)",
            { result.error("send_failed", it, null) },
        ) { resp ->
            if (resp == null) result.success(null) else result.success(
                mapOf("appType" to resp.appType, "strength" to resp.strength)
            )
        }
    }

    private fun writeTouchControl(call: MethodCall, result: Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val touch = call.argument<Boolean>("touch") ?: false
        val appType = call.argument<Int>("appType") ?: 0
        // Strength defaults to 5 and is clamped to 1..10. For example, 15 becomes 10 and 0 becomes
        // 1.
        val strength = (call.argument<Int>("strength") ?: 5).coerceIn(1, 10)
        ensureTouchListener()
        touchTransact(
            TouchControlReq.getWriteInstance(appType, touch, strength),
            "TouchControlReq(write,touch=$touch,appType=$appType)",
            { result.error("send_failed", it, null) },
        ) { result.success(null) }
    }

    /**
     * A raw request with command 59 and a fixed payload. Its answer is parsed as TouchControlResp,
     * like the other touch reads.
     */
    private class TouchOnlyReadReq : MixtureReq(59.toByte()) {
        init { subData = byteArrayOf(1, 2) }
    }

    private fun readTouchOnlyControl(result: Result) {
        if (!sdkLinked()) { result.error("NOT_CONNECTED", "Device is not connected", null); return }
        touchTransact(TouchOnlyReadReq(), "TouchControlReq(readTouchOnly)", { result.error("send_failed", it, null) }) { resp ->
            if (resp == null) result.success(null) else result.success(mapOf("appType" to resp.appType, "strength" to resp.strength))
        }
    }

    private fun writeTouchOnlyControl(call: MethodCall, result: Result) {
        if (!sdkLinked()) { result.error("NOT_CONNECTED", "Device is not connected", null); return }
        val appType = call.argument<Int>("appType") ?: 0
        val flag = call.argument<Int>("flag") ?: 1
        ensureTasbihListener()
        // This uses the same factory as writeTouchSleep, with flag in place of minutes.
        touchTransact(TouchControlReq.getWriteTpSleepInstance(appType, flag), "TouchControlReq(writeTouchOnly,appType=$appType,flag=$flag)", { result.error("send_failed", it, null) }) { result.success(null) }
    }

    private fun writeTouchSleep(call: MethodCall, result: Result) {
        if (!sdkLinked()) { result.error("NOT_CONNECTED", "Device is not connected", null); return }
        val appType = call.argument<Int>("appType") ?: 0
        // Minutes default to 1 and are clamped to 1..5. For example, 9 becomes 5.
        val minutes = (call.argument<Int>("minutes") ?: 1).coerceIn(1, 5)
        touchTransact(TouchControlReq.getWriteTpSleepInstance(appType, minutes), "TouchControlReq(sleep,appType=$appType,minutes=$minutes)", { result.error("send_failed", it, null) }) { result.success(null) }
    }

    /**
     * This returns false when no MAC is known, the adapter is missing, or reading bonded devices
     * throws. MAC comparison ignores case.
     */
    private fun isRingBonded(): Boolean {
        val mac = lastConnectedMac ?: return false
        return try {
            BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.any { it.address.equals(mac, true) } ?: false
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] isBonded failed: ${e.javaClass.simpleName}")
            false
        }
    }

    /**
     * Unlike the write, the read reports "unknown" instead of an error when disconnected.
     */
    private fun readBatterySaving(result: Result) {
        if (!sdkLinked()) {
            // Не подключено: null = неизвестно.
            result.success(null)
            return
        }
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-palm] BatterySavingReq(read) timeout")
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        CommandHandle.getInstance().executeReqCmd(
            BatterySavingReq.getReadInstance(),
            object : ICommandResponse<BatterySavingRsp> {
                override fun onDataResponse(resp: BatterySavingRsp?) {
                    mainHandler.post {
                        if (!answered.compareAndSet(false, true)) return@post
                        mainHandler.removeCallbacks(timeout)
                        Log.d(
                            "QRingPlugin",
                            "[QR-palm] BatterySaving resp=${resp?.responseInt}"
                        )
                        // A null response maps to false. Only the timeout yields null.
                        result.success(resp?.responseInt == 1)
                    }
                }
            }
        )
    }

    private fun writeBatterySaving(call: MethodCall, result: Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val open = call.argument<Boolean>("open") ?: false
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-palm] BatterySavingReq(write) no ack")
            // A missing ack is still reported as success(null), not as an error.
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        val req = BatterySavingReq.getWriteInstance(open)
        logReqFrame("BatterySavingReq(write)", req)
        CommandHandle.getInstance().executeReqCmd(
            req,
            object : ICommandResponse<BatterySavingRsp> {
                override fun onDataResponse(resp: BatterySavingRsp?) {
                    mainHandler.post {
                        if (!answered.compareAndSet(false, true)) return@post
                        mainHandler.removeCallbacks(timeout)
                        Log.d("QRingPlugin", "[QR-palm] BatterySaving(write) ack resp=${resp?.json}")
                        result.success(null)
                    }
                }
            }
        )
    }

    // Кэш флагов возможностей из ответа SetTimeReq; null = ещё не прочитан.
    @Volatile
    private var timeFeaturesCache: Map<String, Boolean>? = null

    /**
     * True only when the flags were read and this key is explicitly false. An unread cache or an
     * unknown key counts as present.
     */
    private fun sensorAbsent(key: String): Boolean {
        val cache = timeFeaturesCache
        return cache?.get(key) == false
    }

    private fun readTimeFeatures(onDone: (Map<String, Boolean>?) -> Unit) {
        // Even a cached answer is posted, so onDone always runs later on the main looper and never
        // inside this call.
        timeFeaturesCache?.let { c -> mainHandler.post { onDone(c) }; return }
        val answered = Ref.BooleanRef()
        val timeout = Runnable {
            if (answered.element) return@Runnable
            answered.element = true
            Log.w("QRingPlugin", "[QR-cap] SetTimeRsp timeout")
            mainHandler.post { onDone(null) }
        }
        mainHandler.postDelayed(timeout, 4000)
        CommandHandle.getInstance().executeReqCmd(
            SetTimeReq(0),
            object : ICommandResponse<SetTimeRsp> {
                override fun onDataResponse(result: SetTimeRsp) {
                    if (answered.element) return
                    answered.element = true
                    val r = result.result
                    // -1 = состояние FindMyPhone ещё неизвестно.
                    val complete = Constants.FindMyPhone.IsOpen
                    // A known FindMyPhone state (not -1) overrides the find-phone flag from
                    // SetTimeRsp for "last".
                    val flags: Map<String, Boolean> = if (complete != -1) {
                        mapOf<String, Boolean>(
                            "last" to (complete == 1),
                            "temp" to (r.enableTempMeasureSwitch),
                            "auto" to (r.enableAutoHeartHeartRateFunction)
                        )
                    } else {
                        Log.d("QRingPlugin", "[QR-cap] getState(6): FindMyPhone=-1")
                        mapOf<String, Boolean>(
                            "last" to (r.enableFindPhoneFunction),
                            "temp" to (r.enableTempMeasureSwitch),
                            "auto" to (r.enableAutoHeartHeartRateFunction)
                        )
                    }
                    // The !! cannot fail: both branches always set "last", "temp" and "auto".
                    Log.d("QRingPlugin", "[QR-cap] getState(6) capability=" + java.lang.Boolean.valueOf(flags.get("last")!!) + "/" + java.lang.Boolean.valueOf(flags.get("temp")!!) + "/" + java.lang.Boolean.valueOf(flags.get("auto")!!) + " (complete=" + complete + ")")
                    // The cache is set only on a real answer. A timeout leaves it null, so the
                    // next call asks the ring again.
                    timeFeaturesCache = flags
                    mainHandler.removeCallbacks(timeout)
                    mainHandler.post { onDone(flags) }
                }
            }
        )
    }

}
