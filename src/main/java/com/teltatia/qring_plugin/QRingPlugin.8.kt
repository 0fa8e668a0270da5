package com.teltatia.qring_plugin

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.req.AppRevisionResp
import com.lanriren.ble.base.communication.req.DeviceSupportReq
import com.lanriren.ble.base.communication.req.PalmScreenReq
import com.lanriren.ble.base.communication.req.ReadPressureReq
import com.lanriren.ble.base.communication.rsp.BaseRspCmd
import com.lanriren.ble.base.communication.rsp.PalmScreenRsp
import com.lanriren.ble.base.communication.rsp.ReadAlarmRsp
import com.lanriren.ble.base.communication.rsp.ReadBlePressureRsp
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class QRingPlugin :
    FlutterPlugin,
    MethodChannel.MethodCallHandler,
    ActivityAware {

    private companion object {
        const val TAG = "QRingPlugin"

        // Command key whose parser entry palmTransact replaces with a PalmCapture.
        const val CMD_REVISION_CARRIER = 5

        // How long one palm transaction waits for its reply.
        const val PALM_REPLY_TIMEOUT_MS = 4_000L
    }

    internal val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    internal var deviceSupportCache: Map<String, Boolean>? = null

    // Deadline of the running history sync.
    @Volatile
    private var syncDeadlineMs = 0L

    private var calibrationResult: MethodChannel.Result? = null
    private var calibrationGuard: Runnable? = null

    // Set once the ring reports a successful PS (type 1) / BIO (type 2) calibration answer.
    private var calibrationPs = false
    private var calibrationBio = false

    // Calibration answer counts keyed by "type:result".
    private val calibrationAnswers = LinkedHashMap<String, Int>()

    private class AlarmCapture : ReadAlarmRsp() {
        @Volatile
        var raw: ByteArray? = null

        override fun acceptData(data: ByteArray): Boolean {
            // The copy is stored before parsing, so the raw frame survives even when the SDK parse
            // throws, and later changes to the passed array do not reach it.
            raw = data.copyOf()
            return try {
                // A parse exception is reported as false instead of propagating.
                super.acceptData(data)
            } catch (e: Exception) {
                false
            }
        }
    }

    // Keeps the raw reply frame next to the SDK's own parse.
    internal class PalmCapture : PalmScreenRsp() {
        @Volatile
        var raw: ByteArray? = null

        override fun acceptData(data: ByteArray): Boolean {
            // Unlike AlarmCapture, this does not catch exceptions thrown by the SDK parse.
            raw = data.copyOf()
            return super.acceptData(data)
        }
    }

    /** The SDK's `tempRspDataSparseArray`, or `null` when the hook is unavailable. */
    private val palmRspCache: SparseArray<BaseRspCmd>? by lazy {
        // The reflective lookup runs once. A failure or a wrong field type yields null, and that
        // null is kept for the plugin's lifetime without retry.
        try {
            val field =
                CommandHandle::class.java.getDeclaredField("tempRspDataSparseArray")
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val map = field.get(CommandHandle.getInstance()) as? SparseArray<BaseRspCmd>
            if (map == null) {
                Log.w(TAG, "[QR-palm] no tempRspDataSparseArray: isSupport* reads skipped")
            }
            map
        } catch (e: Exception) {
            Log.w(
                TAG,
                "[QR-palm] hook setup failed: ${e.javaClass.simpleName}"
            )
            null
        }
    }

    private fun syncBpHistory(summary: LinkedHashMap<String, Int>) {
        // A skipped phase chains straight to the temperature phase, so the sync still completes.
        if (sensorAbsent("supportBloodPressure")) {
            Log.i(TAG, "[QR-sync] phase=bpHistory skipped: ring has no BP sensor")
            syncTempHistoryPhase(summary)
            return
        }

        Log.d(
            TAG,
            "[QR-sync] phase=bpHistory start marker=wd2 watchdog=6000ms " +
                "deadlineLeft=${(syncDeadlineMs - System.currentTimeMillis()).coerceAtLeast(0)}ms " +
                "(cmd 0x14)",
        )
        // This instance is only logged. A separate ReadPressureReq is the one sent.
        ReadPressureReq(0L).also { logReqFrame("ReadPressureReq", it) }
        // If no reply comes within 6 s or before the sync deadline, the gate falls through to the
        // temperature phase.
        val gate = PhaseGate("bpHistory", mainHandler, 6_000L, syncDeadlineMs) { syncTempHistoryPhase(summary) }
        CommandHandle.getInstance().executeReqCmd(
            ReadPressureReq(0L),
            object : ICommandResponse<ReadBlePressureRsp> {
                override fun onDataResponse(resp: ReadBlePressureRsp) {
                    try {
                        val records =
                            resp.valueList
                                .orEmpty()
                                .mapNotNull { p ->
                                    // Only samples with both pressures and a timestamp are kept.
                                    if (p.sbp > 0 && p.dbp > 0 && p.time > 0) {
                                        mapOf(
                                            "time" to p.time * 1_000L,
                                            "sbp" to p.sbp,
                                            "dbp" to p.dbp,
                                        )
                                    } else {
                                        null
                                    }
                                }
                        Log.d(
                            TAG,
                            "[QR-sync] phase=bpHistory added=${records.size}",
                        )
                        if (records.isNotEmpty()) {
                            emitHistoryRecords("bloodPressure", records)
                            // The count adds to any earlier "bp" total in summary.
                            summary["bp"] = (summary["bp"] ?: 0) + records.size
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "[QR-sync] bpHistory callback error: $e")
                    }
                    Log.d(
                        TAG,
                        "[QR-sync] phase=bpHistory response received (cmd 0x14)",
                    )
                    // The temperature phase starts 800 ms after the reply.
                    gate.finish { mainHandler.postDelayed({ syncTempHistoryPhase(summary) }, 800) }
                }
            },
        )
    }

    private fun syncTempHistoryPhase(summary: LinkedHashMap<String, Int>) {
        if (sensorAbsent("supportTemperature")) {
            Log.i(TAG, "[QR-sync] phase=temp skipped: ring has no temperature sensor")
            syncSport(1, summary)
            return
        }

        readSupportIntervalTemp { bigData ->
            mainHandler.post {
                Log.i(
                    TAG,
                    "[QR-sync] phase=temp start marker=wd2 channel=" +
                        (if (bigData) "bigdata116" else "filehandle37"),
                )
                if (bigData) {
                    syncIntervalTempHistory(0, summary)
                } else {
                    syncTempSeriesFileHandle(summary)
                }
            }
        }
    }

    private fun readDeviceSupport(result: MethodChannel.Result) {
        // Once cached, support flags are returned without touching the ring, even when it is
        // disconnected.
        deviceSupportCache?.let {
            result.success(it)
            return
        }
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        var done = false
        val timeout = Runnable {
            // The done flag lets only one of the timeout and the reply answer the result.
            if (done) return@Runnable
            done = true
            Log.w(TAG, "[QR-cap] getDeviceSupport timeout")
            // A timeout answers success(null), not an error.
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4_000)
        CommandHandle.getInstance().executeReqCmd(
            DeviceSupportReq.getReadInstance(),
            readDeviceSupportCallback(
                { done },
                {
                    done = true
                    mainHandler.removeCallbacks(timeout)
                },
                result,
            ),
        )
    }

    private fun startRingCalibration(result: MethodChannel.Result) {
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // A non-null calibrationResult means a calibration is running, and it stays the only run
        // until finishRingCalibration clears it.
        if (calibrationResult != null) {
            result.error("BUSY", "Ring calibration is already running", null)
            return
        }
        calibrationResult = result
        calibrationAnswers.clear()
        calibrationPs = false
        calibrationBio = false
        calibrationGuard =
            Runnable {
                finishRingCalibration(
                    false,
                    "guard timeout",
                )
            }.also { mainHandler.postDelayed(it, 125_000) }
        Log.i(TAG, "[QR-calib] start")
        try {
            val manager = BleOperateManager.getInstance()
            manager.ringCalibration(
                true,
                ICommandResponse<AppRevisionResp> {
                    if (it.success == 3) mainHandler.post {
                        finishRingCalibration(
                            false,
                            "sdk timeout",
                        )
                    }
                },
            )
            manager.addNotifyListener(
                -223,
                ICommandResponse<AppRevisionResp> {
                    val type = it.dataType
                    val answer = it.result
                    // Answers are handed to the main handler, so calibrationAnswers and the flags
                    // are only changed there.
                    mainHandler.post { onCalibrationAnswer(type, answer) }
                },
            )
        } catch (exception: Exception) {
            Log.w(
                TAG,
                "[QR-calib] start failed: ${exception.javaClass.simpleName}",
            )
            finishRingCalibration(false, "start failed")
        }
    }

    private fun calibrationSummary(): String =
        calibrationAnswers.entries.joinToString(" ") {
            "t${it.key}x${it.value}"
        }

    private fun onCalibrationAnswer(
        type: Int,
        result: Int,
    ) {
        if (calibrationResult == null) return
        val key = "$type:$result"
        val hits = (calibrationAnswers[key] ?: 0) + 1
        calibrationAnswers[key] = hits
        if (hits == 1) {
            Log.i(TAG, "[QR-calib] new answer kind t$key")
        }
        if (type == 1 && result == 1) {
            calibrationPs = true
        }
        if (type == 2 && result == 1) {
            calibrationBio = true
        }
        // The total of all answers is logged every 30 answers.
        if (calibrationAnswers.values.sum() % 30 == 0) {
            Log.i(TAG, "[QR-calib] answers: ${calibrationSummary()}")
        }
        // Success needs both a PS and a BIO success answer, in either order. Other answers are
        // only counted.
        if (calibrationPs && calibrationBio) finishRingCalibration(true, "confirmed")
    }

    private fun finishRingCalibration(
        success: Boolean,
        reason: String,
    ) {
        // Clearing calibrationResult first makes repeated calls return early, so the guard, SDK
        // timeout, cancel and confirmation can all race, but only one of them answers the result.
        val res = calibrationResult ?: return
        calibrationResult = null
        calibrationGuard?.let(mainHandler::removeCallbacks)
        calibrationGuard = null
        Log.i(
            TAG,
            "[QR-calib] finished ok=$success ($reason) answers: ${calibrationSummary()}",
        )
        stopRingCalibrationOnRing()
        res.success(success)
    }

    private fun cancelRingCalibration() {
        if (calibrationResult == null) return
        finishRingCalibration(false, "cancelled")
    }

    private fun stopRingCalibrationOnRing() {
        try {
            if (BleOperateManager.getInstance().isConnected) {
                BleOperateManager.getInstance().ringCalibration(false, null)
            }
        } catch (e: Exception) {
            Log.w(TAG, "[QR-calib] stop failed: ${e.javaClass.simpleName}")
        }
    }

    /**
     * Masking with 0xFF prints negative bytes as two digits. For example, -1 gives "FF".
     */
    internal fun hex(b: ByteArray): String = b.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }

    /**
     * Registers [rsp] as the SDK's parser for [cmd]. Returns `false` only when the hook is
     * unavailable.
     */
    private fun injectRsp(
        cmd: Int,
        rsp: BaseRspCmd,
    ): Boolean {
        val cache = palmRspCache ?: return false
        cache.put(cmd, rsp)
        return true
    }

    /** The SDK is initialised and the ring is connected. */
    private fun sdkLinked(): Boolean = ensureSdkInitialized() && BleOperateManager.getInstance().isConnected

    // ---- [QR-palm] ----

    /** Sends one PalmScreenReq through the SDK and gives up after [PALM_REPLY_TIMEOUT_MS]. */
    private fun palmTransact(
        req: PalmScreenReq,
        label: String,
        expectSub: Int,
        onError: (String) -> Unit,
        onDone: (ByteArray?) -> Unit,
    ) {
        // Exactly one of timeout, reply or send error wins this flag, so onDone or onError runs at
        // most once per transaction.
        val done = AtomicBoolean(false)
        val timeout =
            Runnable {
                if (!done.compareAndSet(false, true)) return@Runnable
                Log.w(TAG, "[QR-palm] $label timeout")
                onDone(null)
            }
        mainHandler.postDelayed(timeout, PALM_REPLY_TIMEOUT_MS)

        // A fresh PalmCapture goes into the parser slot for key 5 on every transaction, so the
        // reply is parsed into an object that keeps its raw bytes. The return value is ignored, so
        // without the hook the reply still arrives but raw stays null.
        injectRsp(CMD_REVISION_CARRIER, PalmCapture())
        val palmRsp: ICommandResponse<PalmScreenRsp> =
            object : ICommandResponse<PalmScreenRsp> {
                override fun onDataResponse(resp: PalmScreenRsp) {
                    // Replies with another sub-type return here without cancelling the timeout, so
                    // the transaction keeps waiting for the right frame. An expectSub below zero
                    // accepts any reply.
                    if (expectSub >= 0 && resp.telinkType != expectSub) {
                        Log.w(
                            TAG,
                            "[QR-palm] $label skip sub-frame " +
                                "${(resp.telinkType and 0xFF).toString(16)}",
                        )
                        return
                    }
                    Log.w(TAG, "[QR-palm] $label received")
                    val raw = (resp as? PalmCapture)?.raw
                    mainHandler.removeCallbacks(timeout)
                    if (!done.compareAndSet(false, true)) return
                    mainHandler.post { onDone(raw) }
                }
            }
        try {
            req.also { logReqFrame(label, it) }
            CommandHandle.getInstance().executeReqCmd(req, palmRsp)
        } catch (e: Exception) {
            Log.w(TAG, "[QR-palm] $label send failed: $e")
            mainHandler.removeCallbacks(timeout)
            // A send failure reports through onError and never through onDone.
            if (done.compareAndSet(false, true)) mainHandler.post { onError(e.message ?: e.javaClass.simpleName) }
        }
    }

    private fun readPalmScreen(result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.success(null)
            return
        }
        if (palmRspCache == null) {
            result.error(
                "palm_hook_failed",
                "SDK parser hook failed (tempRspDataSparseArray missing?) sdk=1.0.0.7",
                null,
            )
            return
        }

        palmTransact(PalmScreenReq.getRingReadInstance(), "PalmScreenReq(read)", 0x03, { it ->
            result.error("send_failed", it, null)
        }) { raw ->
            // No reply, a short frame or a zero byte at [4] yields null.
            if (raw == null || raw.size < 10 || unsignedAt(raw, 4) < 1) {
                result.success(null)
                return@palmTransact
            }
            result.success(
                mapOf(
                    "enable" to (unsignedAt(raw, 1) == 1),
                    "left" to (unsignedAt(raw, 2) == 1),
                    "light" to unsignedAt(raw, 3),
                    "maxLight" to unsignedAt(raw, 4),
                    "allDay" to (unsignedAt(raw, 5) != 1),
                    "start" to unsignedAt(raw, 6) * 60 + unsignedAt(raw, 7),
                    "end" to unsignedAt(raw, 8) * 60 + unsignedAt(raw, 9),
                ),
            )
        }
    }

    private fun unsignedAt(
        raw: ByteArray,
        i: Int,
    ) = raw[i].toInt() and 0xFF

    private fun writePalmScreen(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val req =
            PalmScreenReq(
                call.argument<Boolean>("enable") ?: true,
                call.argument<Boolean>("left") ?: false,
                call.argument<Int>("light") ?: 1,
                call.argument<Int>("maxLight") ?: 5,
                call.argument<Boolean>("allDay") ?: true,
                call.argument<Int>("start") ?: 0,
                call.argument<Int>("end") ?: 0,
            )
        // -1 accepts any reply, and the reply bytes are ignored.
        palmTransact(req, "PalmScreenReq(write)", -1, { it ->
            result.error("send_failed", it, null)
        }) { result.success(null) }
    }

    // Decodes one alarm slot from the raw frame when captured, else from the SDK's entity.
    internal fun slotFrom(resp: ReadAlarmRsp): Map<String, Any>? {
        val raw = (resp as? AlarmCapture)?.raw
        // The raw path reads bytes 0..10, so frames shorter than 11 bytes fall back to the SDK
        // entity.
        if (raw != null && raw.size >= 11) {
            var mask = 0
            // Bit 0 of bytes 4..10 sets bits 0..6 of the mask. For example, bytes 1,0,1,0,0,0,0
            // give 0b0000101 = 5.
            for (d in 0..6) mask = mask or ((raw[4 + d].toInt() and 1) shl d)
            return mapOf(
                "index" to (raw[0].toInt() and 0xFF),
                "enabled" to ((raw[1].toInt() and 0xFF) != 0),
                "hour" to bcd(raw[2]),
                "minute" to bcd(raw[3]),
                "weekMask" to mask,
            )
        }
        val entity = resp.alarmEntity ?: return null
        return mapOf(
            "index" to entity.alarmIndex,
            "enabled" to (entity.enable != 0),
            "hour" to entity.hour,
            "minute" to entity.minute,
            "weekMask" to (entity.weekMask and 0x7F),
        )
    }
}
