package com.teltatia.qring_plugin

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.entity.AlarmEntity
import com.lanriren.ble.base.communication.entity.StartEndTimeEntity
import com.lanriren.ble.base.communication.req.BaseReqCmd
import com.lanriren.ble.base.communication.req.MuslimReq
import com.lanriren.ble.base.communication.req.MuslimTargetReq
import com.lanriren.ble.base.communication.req.SetAlarmReq
import com.lanriren.ble.base.communication.req.SetDrinkAlarmReq
import com.lanriren.ble.base.communication.req.SetSitLongReq
import com.lanriren.ble.base.communication.req.SimpleKeyReq
import com.lanriren.ble.base.communication.req.TargetSettingReq
import com.lanriren.ble.base.communication.rsp.BaseRspCmd
import com.lanriren.ble.base.communication.rsp.ReadAlarmRsp
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private var cameraListenerRegistered = false
    private var sportListenerRegistered = false
    private var sportNotifyRegistered = false
    private var sportSink: EventChannel.EventSink? = null
    private var tasbihListenerRegistered = false
    private var touchListenerRegistered = false

    private val cameraResponse = object : ICommandResponse<BaseRspCmd> {
        override fun onDataResponse(resultEntity: BaseRspCmd) {
            Log.d("QRingPlugin", "[QR-remote] camera notify: ${resultEntity.javaClass.simpleName}")
        }
    }

    private val touchResponse = object : ICommandResponse<BaseRspCmd> {
        override fun onDataResponse(resultEntity: BaseRspCmd) {
            Log.d("QRingPlugin", "[QR-remote] touch notify: ${resultEntity.javaClass.simpleName}")
        }
    }

    private val tasbihResponse = object : ICommandResponse<BaseRspCmd> {
        override fun onDataResponse(resultEntity: BaseRspCmd) {
            Log.d("QRingPlugin", "[QR-tasbih] notify: ${resultEntity.javaClass.simpleName}")
        }
    }

    private val sportRingResponse = object : ICommandResponse<BaseRspCmd> {
        override fun onDataResponse(resultEntity: BaseRspCmd) {
            emitSport(mapOf("source" to "ring", "rsp" to resultEntity.javaClass.simpleName))
        }
    }

    private val sportLiveResponse = object : ICommandResponse<BaseRspCmd> {
        override fun onDataResponse(resultEntity: BaseRspCmd) {
            emitSport(mapOf("source" to "live", "rsp" to resultEntity.javaClass.simpleName))
        }
    }

    /** Delivers a sport event to the Flutter sink on the main thread. */
    private fun emitSport(event: Map<String, Any?>) {
        // Sink calls are posted to the main thread because Flutter requires EventSink use there.
        // Events are dropped while no sink is set.
        mainHandler.post {
            try { sportSink?.success(event) }
            catch (e: Exception) { Log.w("QRingPlugin", "[QR-sport] sink failed: $e") }
        }
    }

    /** Registers the live-sport (0x78) and ring sport notify (0x77)
     *  listeners, each only once. */
    private fun ensureSportListener() {
        if (!ensureSdkInitialized()) return
        val mgr = BleOperateManager.getInstance()
        if (!sportListenerRegistered) {
            try {
                mgr.addSportDeviceListener(120, sportLiveResponse)
                sportListenerRegistered = true
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-sport] addSportDeviceListener(0x78) failed: $e")
            }
        }
        // Checked independently of the 0x78 listener, so one failing does not block the other, and
        // a failed one is retried on the next call.
        if (!sportNotifyRegistered) {
            try {
                // addNotifyListener reports success through its return value.
                // addSportDeviceListener returns nothing, so its flag is set only when it does not
                // throw.
                sportNotifyRegistered = mgr.addNotifyListener(119, sportRingResponse)
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-sport] addNotifyListener(0x77) failed: $e")
            }
        }
    }

    /** Detaches both sport listeners. */
    private fun removeSportListener() {
        val mgr = try { BleOperateManager.getInstance() } catch (e: Exception) { null }
        // Flags are cleared before removal, so a failed remove, or a null manager, is not retried
        // later.
        if (sportListenerRegistered) {
            sportListenerRegistered = false
            try { mgr?.removeSportDeviceListener(120) }
            catch (e: Exception) { Log.w("QRingPlugin", "[QR-sport] removeSportDeviceListener(0x78) failed: $e") }
        }
        if (sportNotifyRegistered) {
            sportNotifyRegistered = false
            try { mgr?.removeNotifyListener(119) }
            catch (e: Exception) { Log.w("QRingPlugin", "[QR-sport] removeNotifyListener(0x77) failed: $e") }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Keeps a copy of the raw payload and still runs the SDK's own parse. */
    private class AlarmCapture : ReadAlarmRsp() {
        @Volatile var raw: ByteArray? = null
        override fun acceptData(data: ByteArray): Boolean {
            raw = data.copyOf()
            return try { super.acceptData(data) } catch (_: Exception) { false }
        }
    }

    /** Reads [count] alarm slots one after another; each slot has a 4s timeout. */
    private fun readAlarmSlots(
        cmd: Int,
        count: Int,
        label: String,
        newReq: (Int) -> BaseReqCmd,
        result: MethodChannel.Result,
    ) {
        // Reads answer null when not linked, while the write methods below report NOT_CONNECTED
        // instead.
        if (!sdkLinked()) { result.success(null); return }
        // Without this cache the parser capture cannot be injected, so the read fails up front
        // instead of waiting out every slot.
        if (getPalmRspCache() == null) {
            result.error(
                "palm_hook_failed",
                "SDK parser hook failed (tempRspDataSparseArray missing?) sdk=1.0.0.7",
                null,
            )
            return
        }
        val list = ArrayList<Map<String, Any?>>()

        // Replies exactly once: with the full list after the last slot, with null if any slot
        // times out, or with an error if a send throws. Partial lists are never returned. When
        // count is 0 or less, the reply is an empty list with no request sent.
        fun next(index: Int) {
            if (index >= count) { result.success(list); return }
            // Whichever of the timeout or the response sets this first handles the slot. The loser
            // returns, so the Flutter result is never answered twice.
            val done = AtomicBoolean(false)
            val timeout = Runnable {
                if (!done.compareAndSet(false, true)) return@Runnable
                Log.w("QRingPlugin", "[QR-alarm] $label slot timeout")
                result.success(null)
            }
            mainHandler.postDelayed(timeout, 4000)
            // A new capture is set up for every slot, before the request goes out.
            injectRsp(cmd, AlarmCapture())
            try {
                val slotReq = newReq(index)
                logReqFrame("[QR-alarm] $label", slotReq)
                CommandHandle.getInstance().executeReqCmd(slotReq, object : ICommandResponse<BaseRspCmd> {
                    override fun onDataResponse(resultEntity: BaseRspCmd) {
                        // A late response arriving after the timeout already replied is ignored
                        // here.
                        if (!done.compareAndSet(false, true)) return
                        mainHandler.removeCallbacks(timeout)
                        (resultEntity as? ReadAlarmRsp)?.toAlarmItemMap()?.let { list.add(it) }
                        // Posting the next slot to the main looper, rather than calling it
                        // directly, keeps each request on the main thread and stops the stack from
                        // growing with count.
                        mainHandler.post { next(index + 1) }
                    }
                })
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-alarm] $label send failed: $e")
                // The timeout is cancelled before the error reply, so it cannot also answer the
                // result.
                mainHandler.removeCallbacks(timeout)
                if (done.compareAndSet(false, true)) {
                    val message = e.message ?: e.javaClass.simpleName
                    mainHandler.post { result.error("send_failed", message, null) }
                }
            }
        }

        next(0)
    }

    private fun writeAlarmSlot(call: MethodCall, result: MethodChannel.Result, drink: Boolean) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val label = if (drink) "SetDrinkAlarmReq" else "SetAlarmReq"
        try {
            val entity = AlarmEntity(
                call.argument<Int>("index") ?: 0,
                if (call.argument<Boolean>("enabled") == true) 1 else 0,
                call.argument<Int>("hour") ?: 0,
                call.argument<Int>("minute") ?: 0,
                ((call.argument<Int>("weekMask") ?: 0) and 0x7f).toByte(),
            )
            val req: BaseReqCmd = if (drink) SetDrinkAlarmReq(entity) else SetAlarmReq(entity)
            logReqFrame("[QR-alarm] $label", req)
            // No callback is passed, so success below means the request was handed to the SDK, not
            // that the ring acknowledged it.
            CommandHandle.getInstance().executeReqCmd(req, null)
            result.success(null)
        } catch (e: IllegalArgumentException) {
            Log.w("QRingPlugin", "[QR-alarm] $label rejected: ${e.message}")
            result.error("bad_args", e.message, null)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-alarm] $label send failed: $e")
            result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
        }
    }

    private fun readSedentary(result: MethodChannel.Result) {
        if (!sdkLinked()) { result.success(null); return }
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-alarm] sedentary read timeout")
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                SimpleKeyReq(38.toByte()),
                object : ICommandResponse<BaseRspCmd> {
                    override fun onDataResponse(resultEntity: BaseRspCmd) {
                        if (!done.compareAndSet(false, true)) return
                        mainHandler.removeCallbacks(timeout)
                        // The bytes are only available when the response is an AlarmCapture; any
                        // other type yields a null reply.
                        val raw = (resultEntity as? AlarmCapture)?.raw
                        mainHandler.post { result.success(raw?.let { parseSedentary(it) }) }
                    }
                },
            )
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-alarm] sedentary read send failed: $e")
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                val message = e.message ?: e.javaClass.simpleName
                mainHandler.post { result.error("send_failed", message, null) }
            }
        }
    }

    private fun writeSedentary(call: MethodCall, result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        try {
            val entity = StartEndTimeEntity(
                call.argument<Int>("startH") ?: 0,
                call.argument<Int>("startM") ?: 0,
                call.argument<Int>("endH") ?: 0,
                call.argument<Int>("endM") ?: 0,
            )
            val weekMask = ((call.argument<Int>("weekMask") ?: 0) and 0x7f).toByte()
            // When no cycle is given, 60 is sent.
            val req = SetSitLongReq(entity, weekMask, call.argument<Int>("cycle") ?: 60)
            logReqFrame("[QR-alarm] SetSitLongReq", req)
            CommandHandle.getInstance().executeReqCmd(req, null)
            result.success(null)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-alarm] SetSitLongReq send failed: $e")
            result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
        }
    }

    /** Writes the goals; without a sport goal the current one is read first and kept. */
    private fun writeTargets(call: MethodCall, result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val steps = call.argument<Int>("steps") ?: 0
        val kcal = call.argument<Int>("kcal") ?: 0
        val distanceM = call.argument<Int>("distanceM") ?: 0
        val sleepMin = call.argument<Int>("sleepMin") ?: 0

        fun send(sportMin: Int) {
            try {
                CommandHandle.getInstance().executeReqCmd(
                    TargetSettingReq.getWriteInstance(
                        steps, kcal, distanceM, sportMin, sleepMin,
                    ),
                    null,
                )
                Log.i("QRingPlugin", "[QR-alarm] TargetSettingReq(write) sent")
                result.success(null)
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-alarm] TargetSettingReq(write) failed: $e")
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }

        val sportMin = call.argument<Int>("sportMin")
        if (sportMin != null) {
            send(sportMin)
            return
        }
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-alarm] TargetSettingReq(read) timeout, goals not written")
            // On timeout nothing is written, unlike the tasbih target write, which treats a silent
            // ring as success.
            result.error("send_failed", "target read timeout", null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                TargetSettingReq.getReadInstance(),
                object : ICommandResponse<BaseRspCmd> {
                    override fun onDataResponse(resultEntity: BaseRspCmd) {
                        if (!done.compareAndSet(false, true)) return
                        mainHandler.removeCallbacks(timeout)
                        // If the reply is not a GetTargetDataRsp, sport minutes fall back to 0 and
                        // are written as 0.
                        send((resultEntity as? TargetSettingReq.GetTargetDataRsp)?.mSportTime ?: 0)
                    }
                },
            )
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-alarm] TargetSettingReq(read) send failed: $e")
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                val message = e.message ?: e.javaClass.simpleName
                mainHandler.post { result.error("send_failed", message, null) }
            }
        }
    }

    private fun ensureCameraListener() {
        if (!cameraListenerRegistered && ensureSdkInitialized()) {
            try {
                // The flag follows the SDK's return value, so a refused registration is tried
                // again on the next call.
                cameraListenerRegistered = BleOperateManager.getInstance()
                    .addNotifyListener(2, cameraResponse)
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-remote] addNotifyListener(cmd 2) failed: $e")
            }
        }
    }

    private fun removeCameraListener() {
        if (!cameraListenerRegistered) return
        cameraListenerRegistered = false
        try {
            BleOperateManager.getInstance()?.removeNotifyListener(2)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] removeNotifyListener(cmd 2) failed: $e")
        }
    }

    private fun ensureTouchListener() {
        if (!touchListenerRegistered && ensureSdkInitialized()) {
            try {
                BleOperateManager.getInstance().addOutDeviceListener(45, touchResponse)
                touchListenerRegistered = true
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-remote] addOutDeviceListener(0x2d) failed: $e")
            }
        }
    }

    private fun removeTouchListener() {
        if (!touchListenerRegistered) return
        touchListenerRegistered = false
        try {
            BleOperateManager.getInstance()?.removeOutDeviceListener(45)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] removeOutDeviceListener(0x2d) failed: $e")
        }
    }

    private fun ensureTasbihListener() {
        if (!tasbihListenerRegistered && ensureSdkInitialized()) {
            try {
                BleOperateManager.getInstance().addOutDeviceListener(37, tasbihResponse)
                tasbihListenerRegistered = true
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-tasbih] addOutDeviceListener(0x25) failed: $e")
            }
        }
    }

    private fun removeTasbihListener() {
        if (!tasbihListenerRegistered) return
        tasbihListenerRegistered = false
        try {
            BleOperateManager.getInstance()?.removeOutDeviceListener(37)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-tasbih] removeOutDeviceListener(0x25) failed: $e")
        }
    }

    private fun readTasbihToday(call: MethodCall, result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // Only offsets 0 to 6 are sent. For example, 9 becomes 6 and -1 becomes 0.
        val dayOffset = (call.argument<Int>("dayOffset") ?: 0).coerceIn(0, 6)
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-tasbih] MuslimReq(read) timeout")
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                MuslimReq(dayOffset.toByte()),
                object : ICommandResponse<BaseRspCmd> {
                    override fun onDataResponse(resultEntity: BaseRspCmd) {
                        if (!done.compareAndSet(false, true)) return
                        mainHandler.removeCallbacks(timeout)
                        // A non-AlarmCapture response, or bytes that parseMuslim rejects, gives a
                        // null reply.
                        val raw = (resultEntity as? AlarmCapture)?.raw
                        mainHandler.post { result.success(raw?.let { parseMuslim(it, dayOffset)?.toTasbihMap() }) }
                    }
                },
            )
        } catch (e: Exception) {
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                // Unlike the other reads, this error is replied directly from the catch rather
                // than posted.
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }
    }

    private fun resetTasbih(result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        try {
            // Sent without a callback, so true means the reset was dispatched, not confirmed by
            // the ring.
            CommandHandle.getInstance().executeReqCmdNoCallback(MuslimReq.getWriteInstance(true))
            Log.d("QRingPlugin", "[QR-tasbih] MuslimReq(reset) sent")
            result.success(true)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-tasbih] MuslimReq(reset) failed: ${e.javaClass.simpleName}")
            result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
        }
    }

    private fun readTasbihTarget(result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-tasbih] MuslimTargetReq(read) timeout")
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                MuslimTargetReq(),
                object : ICommandResponse<BaseRspCmd> {
                    override fun onDataResponse(resultEntity: BaseRspCmd) {
                        if (!done.compareAndSet(false, true)) return
                        mainHandler.removeCallbacks(timeout)
                        val raw = (resultEntity as? AlarmCapture)?.raw
                        mainHandler.post { result.success(raw?.let { parseMuslimTarget(it)?.toTasbihTargetMap() }) }
                    }
                },
            )
        } catch (e: Exception) {
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }
    }

    /** Writes the tasbih target; a missing ack after 4s still counts as success. */
    private fun writeTasbihTarget(call: MethodCall, result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // The target defaults to 3000 and is kept within 1 to 65000. For example, 0 becomes 1 and
        // 70000 becomes 65000.
        val target = (call.argument<Int>("target") ?: 3000).coerceIn(1, 65000)
        // A missing "enabled" turns the target on.
        val enabled = call.argument<Boolean>("enabled") ?: true
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-tasbih] MuslimTargetReq(write) no ack")
            // A missing ack is reported as success, so the caller cannot tell an acknowledged
            // write from a silent one.
            result.success(true)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                MuslimTargetReq(target, enabled),
                object : ICommandResponse<BaseRspCmd> {
                    override fun onDataResponse(resultEntity: BaseRspCmd) {
                        if (!done.compareAndSet(false, true)) return
                        mainHandler.removeCallbacks(timeout)
                        mainHandler.post { result.success(true) }
                    }
                },
            )
        } catch (e: Exception) {
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }
    }
}
