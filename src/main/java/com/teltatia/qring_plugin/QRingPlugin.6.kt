package com.teltatia.qring_plugin

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.req.StartHeartRateReq
import com.lanriren.ble.base.communication.rsp.StartHeartRateRsp
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    internal val mainHandler: Handler = Handler(Looper.getMainLooper())

    // Heart rate fallback timer — if no value comes back within 45 seconds, auto-stop.
    private var heartFallbackRunnable: Runnable? = null
    @Volatile private var heartValueReceived = false
    // True while heart-rate frames come from a live stream rather than a single measurement.
    @Volatile private var heartStreamMode = false
    // Last emitted value per channel, used to filter repeated values.
    private val lastEmittedValues = HashMap<String, Int>()

    // ─── Connection state ───────────────────────────────────────────
    private var connectionSink: EventChannel.EventSink? = null
    private var healthSink: EventChannel.EventSink? = null
    private var syncSink: EventChannel.EventSink? = null

    // ─── Health measurement ─────────────────────────────────────────
    @Volatile private var currentMeasure: String = "heartRate"
    // True while a measurement is in progress.
    @Volatile private var measureActive = false
    // Timestamp when measureActive was set true. If a measure never completes,
    // emitData never fires and measureActive stays true, so the auto-BP tick
    // detects a stale flag by its age.
    @Volatile private var measureActiveSinceMs = 0L
    // Whether realtimeHeartResponse is registered on notify key 105.
    private var realtimeHeartRegistered = false
    // Heart-rate notify listener, registered on key 105 while a heart measurement runs.
    private val realtimeHeartResponse: ICommandResponse<StartHeartRateRsp> =
        object : ICommandResponse<StartHeartRateRsp> {
            override fun onDataResponse(resp: StartHeartRateRsp) {
                // Start the live watchdog when the first sample arrives.
                startLiveHeartWatchdog()
                // The live watchdog is started before the value check, so even frames with a zero
                // or negative heart rate keep it running.
                if (resp.heartRate <= 0) return
                // While a measurement is active, emitData handles the final emit and stop.
                if (measureActive) return
                // No measurement is active: stop the realtime stream.
                if (realtimeHeartRegistered) {
                    // The stop command is sent only while connected, but the listener below is
                    // removed either way so key 105 never keeps a stale listener.
                    if (BleOperateManager.getInstance().isConnected) {
                        CommandHandle.getInstance().executeReqCmd(
                            StartHeartRateReq.getRealtimeHeartRate(0x04.toByte()), null,
                        )
                    }
                    removeRealtimeHeart()
                }
            }
        }
    private val measureResponse = object : ICommandResponse<StartHeartRateRsp> {
        override fun onDataResponse(resp: StartHeartRateRsp) {
            emitData(resp)
        }
    }

    private fun startHeartMeasure() {
        val mgr = BleOperateManager.getInstance()
        if (!ensureSdkInitialized() || !mgr.isConnected) return
        if (measureActive) {
            // A measurement is already running; ignore this request.
            return
        }
        currentMeasure = "heartRate"
        measureActive = true
        measureActiveSinceMs = System.currentTimeMillis()
        heartValueReceived = false
        // Stop any earlier realtime stream and clear its pending write before
        // registering the listener again.
        stopRealtimeHeart()
        // Drops any write request still recorded under key 105, so the start command below is not
        // paired with the previous stream's pending request.
        clearPendingHeartWriteRequest()
        ensureRealtimeHeart()
        // Start the realtime heart-rate measurement; samples arrive via the 105 notify listener.
        CommandHandle.getInstance().executeReqCmd(StartHeartRateReq.getRealtimeHeartRate(0x01.toByte()), null)
        // Auto-stop on 45s fallback.
        heartFallbackRunnable?.let { mainHandler.removeCallbacks(it) }
        // The fallback acts only if no value arrived and the measurement is still active; a
        // measurement that already finished or was replaced by another type is left alone.
        heartFallbackRunnable = Runnable {
            if (!heartValueReceived && measureActive) {
                stopHeartMeasure()
            }
        }
        mainHandler.postDelayed(heartFallbackRunnable!!, 45_000)
    }

    private fun stopHeartMeasure() {
        measureActive = false
        // Marking the value as received also disables any fallback runnable that is already
        // running, not just ones still queued.
        heartValueReceived = true
        heartFallbackRunnable?.let { mainHandler.removeCallbacks(it) }
        heartFallbackRunnable = null
        stopRealtimeHeart()
        clearPendingHeartWriteRequest()
    }

    private fun onHeartValueEmitted() {
        // Live (realtime HR stream) frames must not tear down a measurement.
        if (heartStreamMode) return
        measureActive = false
        heartValueReceived = true
        heartFallbackRunnable?.let { mainHandler.removeCallbacks(it) }
        heartFallbackRunnable = null
        stopRealtimeHeart()
        clearPendingHeartWriteRequest()
    }

    private fun clearPendingHeartWriteRequest() {
        BleOperateManager.getInstance().localWriteRequestConcurrentHashMap.remove(105)
    }

    private fun stopRealtimeHeart() {
        if (!realtimeHeartRegistered) return
        // Send the stop command only while connected.
        if (BleOperateManager.getInstance().isConnected) {
            CommandHandle.getInstance().executeReqCmd(StartHeartRateReq.getRealtimeHeartRate(0x04.toByte()), null)
        }
        removeRealtimeHeart()
    }

    private fun ensureRealtimeHeart() {
        if (realtimeHeartRegistered) return
        BleOperateManager.getInstance().addNotifyListener(105, realtimeHeartResponse)
        realtimeHeartRegistered = true
    }

    private fun removeRealtimeHeart() {
        if (!realtimeHeartRegistered) return
        BleOperateManager.getInstance().removeNotifyListener(105)
        realtimeHeartRegistered = false
    }

    /**
     * Stops any running heart measurement, then starts a manual measurement of [type].
     */
    private fun manualMeasure(type: String, apply: (BleOperateManager) -> Unit) {
        // Unlike startHeartMeasure, this never refuses: a running heart measurement is stopped and
        // replaced by this one.
        stopHeartMeasure()
        currentMeasure = type
        measureActive = true
        measureActiveSinceMs = System.currentTimeMillis()
        apply(BleOperateManager.getInstance())
    }

    // ─── Auto background BP ─────────────────────────────────────────
    // A manual BP measurement is requested periodically. State is shared across
    // plugin instances.
    private var autoPressureRunnable: Runnable?
        get() = sharedAutoPressureRunnable
        set(value) {
            sharedAutoPressureRunnable = value
        }

    private var autoPressurePeriodMs: Long
        get() = sharedAutoPressurePeriodMs
        set(value) {
            sharedAutoPressurePeriodMs = value
        }

    private fun normalizeAutoPressurePeriodMs(intervalMinutes: Int?): Long {
        // A null interval means 30 minutes, which is 1,800,000 ms.
        val minutes = intervalMinutes ?: return 30 * 60_000L
        val closest = if (minutes in VALID_INTERVALS_MIN) {
            minutes
        } else {
            // Out-of-list values snap to the nearest entry; on a tie minBy keeps the earlier entry
            // in VALID_INTERVALS_MIN.
            VALID_INTERVALS_MIN.minBy { kotlin.math.abs(it - minutes) }
        }
        // For example, 15 minutes becomes 900,000 ms.
        return closest.toLong() * 60_000L
    }

    private fun startAutoManualPressure(intervalMinutes: Int? = null) {
        val periodMs = normalizeAutoPressurePeriodMs(intervalMinutes)
        // The new period is stored before the running check, so a restart and every later tick use
        // it.
        val periodChanged = periodMs != autoPressurePeriodMs
        autoPressurePeriodMs = periodMs

        autoPressureRunnable?.let {
            if (!periodChanged) {
                Log.d(TAG, "[QR-bp-auto] start ignored: already running (same period)")
                // Returning here keeps the existing schedule, so calling start again does not push
                // the next tick back.
                return
            }
            // Interval changed → tear down and reschedule with the new period.
            Log.i(TAG, "[QR-bp-auto] period changed to ${periodMs / 60_000}min -> restart")
            autoPressureRunnable?.let { mainHandler.removeCallbacks(it) }
            autoPressureRunnable = null
        }

        Log.i(TAG, "[QR-bp-auto] start: period=${periodMs / 60_000}min firstTick=10s")
        // The first tick always comes 10 s after start, whatever the period.
        scheduleAutoPressureTick(10_000)
    }

    private fun scheduleAutoPressureTick(delayMs: Long) {
        // The tick runs on the most recent plugin instance, falling back to this one.
        val runnable = Runnable {
            (latestPlugin ?: this).autoPressureTick()
        }
        autoPressureRunnable = runnable
        mainHandler.postDelayed(runnable, delayMs)
    }

    private fun autoPressureTick() {
        // Every branch below schedules another tick, so the chain only ends through
        // stopAutoManualPressure.
        autoPressureRunnable = null
        val state = autoPressureTickAction(
            BleOperateManager.getInstance().isConnected,
            historySyncing,
            measureActive,
            if (measureActive) {
                // The age is only meaningful while measureActive is set; otherwise 0 is passed.
                System.currentTimeMillis() - measureActiveSinceMs
            } else 0L,
        )
        when (state) {
            "defer_syncing" -> {
                // Period stays; retry BP in 60s. While history syncs, do not send
                // manual BP measurement requests to the device.
                Log.d(TAG, "[QR-bp-auto] tick deferred: history sync running (retry in 60s)")
                scheduleAutoPressureTick(60_000)
            }
            "defer_measure_active" -> {
                Log.d(TAG, "[QR-bp-auto] tick deferred: manual measure in progress (retry in 60s)")
                scheduleAutoPressureTick(60_000)
            }
            "send" -> {
                // A measureActive flag still set here is stale; force reset so the
                // periodic measurement does not stay skipped.
                if (measureActive) {
                    val staleAge = System.currentTimeMillis() - measureActiveSinceMs
                    Log.w(TAG, "[QR-bp-auto] stale measureActive (${staleAge / 1000}s) -> force reset")
                    measureActive = false
                }
                Log.d(TAG, "[QR-bp-auto] tick: send manual BP measure")
                // manualMeasure calls stopHeartMeasure, so a periodic BP request interrupts a
                // running heart measurement.
                manualMeasure("bloodPressure") {
                    it.manualModeBP(measureResponse, false)
                }
                // The next tick is a full period after the request is sent, not after the result
                // arrives.
                scheduleAutoPressureTick(autoPressurePeriodMs)
            }
            else -> {
                Log.d(TAG, "[QR-bp-auto] tick skipped: not connected (next in ${autoPressurePeriodMs / 60_000}min)")
                scheduleAutoPressureTick(autoPressurePeriodMs)
            }
        }
    }

    private fun stopAutoManualPressure() {
        if (autoPressureRunnable == null) return
        autoPressureRunnable?.let { mainHandler.removeCallbacks(it) }
        autoPressureRunnable = null
        Log.i(TAG, "[QR-bp-auto] stop")
    }

    /** Convert SDK callback StartHeartRateRsp to a map and send to EventChannel. */
    private fun emitData(resp: StartHeartRateRsp) {
        // Decide before measureActive is reset whether this is a live frame.
        val liveFrame = isLiveFrame(measureActive, currentMeasure)
        val values = HashMap<String, Any>()

        // Only keep values the ring reported as valid.
        when (currentMeasure) {
            "heartRate" -> {
                // A zero heart rate falls back to resp.value, which may itself be zero.
                val hr = if (resp.heartRate > 0) resp.heartRate else resp.value
                if (shouldEmitMetricValue(lastEmittedValues["heartRate"], hr)) {
                    values["heartRate"] = hr
                    if (resp.rri > 0) values["rri"] = resp.rri
                }
            }
            "bloodOxygen" -> {
                val spo2 = if (resp.bloodOxygen > 0) resp.bloodOxygen else resp.value
                if (spo2 > 0) values["bloodOxygen"] = spo2
            }
            "bloodPressure" -> {
                if (resp.sbp > 0 && resp.dbp > 0) {
                    values["sbp"] = resp.sbp
                    values["dbp"] = resp.dbp
                }
            }
            "hrv" -> {
                if (shouldEmitMetricValue(lastEmittedValues["hrv"], resp.value)) {
                    values["hrv"] = resp.value
                    if (resp.rri > 0) values["rri"] = resp.rri
                }
            }
            "stress" -> {
                if (shouldEmitMetricValue(lastEmittedValues["stress"], resp.value)) {
                    values["stress"] = resp.value
                }
            }
            "temperature" -> {
                if (resp.value > 0) {
                    // The ring reports tenths of a degree: 365 becomes 36.5.
                    values["temperature"] = resp.value / 10.0
                }
            }
            else -> return
        }

        if (values.isEmpty()) {
            // No valid value: nothing to emit.
            return
        }

        // Remember the last emitted value per channel for new measurement filtering.
        for ((k, v) in values) {
            // rri is not recorded for repeat filtering; temperature is truncated here, so 36.5 is
            // stored as 36.
            if (k != "rri") lastEmittedValues[k] = (v as Number).toInt()
        }

        // A valid value has arrived, so treat the measurement as complete.
        measureActive = false
        // measureActive is already false here; this also stops the realtime stream and cancels the
        // 45 s fallback.
        if (currentMeasure == "heartRate") onHeartValueEmitted()

        val tsMs = System.currentTimeMillis()
        // Live frames are not measurements, so they are not buffered.
        if (liveFrame) {
            Log.d(TAG, "[QR] live frame ignored by buffer: $currentMeasure (not a measurement)")
        } else {
            bufferHealthPoint(currentMeasure, values, tsMs)
        }
        // Buffering above still happens when no listener is attached and healthSink is null.
        healthSink?.success(mapOf("type" to currentMeasure, "values" to values, "timestamp" to tsMs))
    }

    /**
     * Emit diagnostic info on the connection channel.
     */
    private fun emitDiag(msg: String) {
        Log.d(TAG, "[QR-diag] $msg")
        // EventSink calls must run on the platform main thread, so the send is posted there; a
        // failed send is only logged.
        mainHandler.post {
            try {
                connectionSink?.success(mapOf("state" to "diag", "msg" to msg))
            } catch (e: Exception) {
                Log.w(TAG, "emitDiag failed: $e")
            }
        }
    }

    // ─── Background auto-sync (historical step/HR replay) ─────────
    // Phase1 (sport) runs first, then the heart pages; a global watchdog
    // force-finishes the sync if it hangs.
    @Volatile private var historySyncing = false
    @Volatile private var syncStartMs = 0L
    // Hard deadline for the whole sync, set on each kick.
    @Volatile private var syncDeadlineMs = 0L

    private var syncGlobalWatchdog: Runnable? = null

    @Volatile private var largeDataResponded = false
    @Volatile private var historySyncDays = 2

    private fun startHistorySync(days: Int?): Boolean {
        if (historySyncing) {
            Log.d(TAG, "[QR-sync] kick ignored: already running marker=wd2")
            return false
        }
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
            Log.d(TAG, "[QR-sync] kick ignored: not connected")
            return false
        }

        historySyncing = true
        largeDataResponded = false
        // A null count means 2 days, and 0 or negative values become 1.
        historySyncDays = (days ?: 2).coerceAtLeast(1)

        val summary = LinkedHashMap<String, Int>()
        syncStartMs = System.currentTimeMillis()
        // The deadline is 90 s from the kick, which includes the 3.5 s start delay; the global
        // watchdog at 120 s is the last resort.
        syncDeadlineMs = syncStartMs + 90_000L

        // Arm the global watchdog at kick time, independent of phase callbacks.
        armGlobalWatchdog(summary)
        Log.i(TAG, "[QR-sync] kick: start marker=wd2 days=$historySyncDays phaseTimeout=6000ms deadline=90000ms globalFallback=120000ms (delayed, after auto-enable window)")
        // Phase1 starts 3.5 s after the kick; if the link dropped meanwhile the sync is abandoned
        // here.
        mainHandler.postDelayed({
            if (!BleOperateManager.getInstance().isConnected) {
                Log.d(TAG, "[QR-sync] start aborted: disconnected during delay")
                // The global watchdog stays queued, but forceFinishHistorySync returns at once
                // because historySyncing is now false.
                historySyncing = false
                return@postDelayed
            }
            Log.d(TAG, "[QR-sync] phase1 start")
            syncSport(0, summary)
        }, 3_500L)
        return true
    }

    // Global fallback: force-finish the sync if it is still running after 120s.
    private fun armGlobalWatchdog(summary: LinkedHashMap<String, Int>) {
        // Only one watchdog is ever pending; rearming cancels the earlier one.
        disarmGlobalWatchdog()
        val r = Runnable {
            if (historySyncing) {
                Log.w(TAG, "[QR-sync] error=global_timeout marker=wd2 reason=sync_exceeded_120000ms -> force finish")
                forceFinishHistorySync(summary, "global_timeout")
            }
        }
        syncGlobalWatchdog = r
        mainHandler.postDelayed(r, 120_000L)
    }

    private fun disarmGlobalWatchdog() {
        syncGlobalWatchdog?.let { mainHandler.removeCallbacks(it) }
        syncGlobalWatchdog = null
    }

    private fun finishHistorySync(summary: Map<String, Int>) {
        disarmGlobalWatchdog()
        // A normal finish cancels the watchdog first so it cannot fire afterwards with the same
        // summary.
        forceFinishHistorySync(summary, "normal")
    }

    private fun forceFinishHistorySync(summary: Map<String, Int>, reason: String) {
        // This guard makes finishing idempotent, so "finished" is sent at most once per sync
        // whichever path gets here first.
        if (!historySyncing) return
        historySyncing = false
        Log.w(TAG, "[QR-sync] finished marker=wd2 reason=$reason: $summary")
        syncSink?.success(mapOf("event" to "finished", "result" to summary, "reason" to reason))
    }

    /**
     * Send history-sync records to the sync EventChannel on the main thread.
     */
    internal fun emitHistoryRecords(event: String, records: List<Map<String, Any>>) {
        // An empty batch posts nothing to the sync channel.
        if (records.isEmpty()) return
        Log.d(TAG, "[QR-sync] emit $event records=${records.size}")
        mainHandler.post {
            syncSink?.success(mapOf("event" to event, "records" to records))
        }
    }

    /**
     * Phase1 done: report the phase1 summary and continue with the heart pages.
     */
    private fun onPhase1Done(summary: LinkedHashMap<String, Int>) {
        // A global timeout may have finished the sync while phase1 was still running; without this
        // guard phase2 would start after "finished".
        if (!historySyncing) return // sync already finished (e.g. global timeout)
        Log.i(TAG, "[QR-sync] phase1 done in ${System.currentTimeMillis() - syncStartMs}ms (incl. start delay) -> phase2")
        // Send a copy so later phases don't change the sent map.
        mainHandler.post {
            syncSink?.success(mapOf("event" to "phase1", "result" to LinkedHashMap(summary)))
        }
        Log.d(TAG, "[QR-sync] phase=heart page=0")
        syncHeartPages(0, summary)
    }

}
