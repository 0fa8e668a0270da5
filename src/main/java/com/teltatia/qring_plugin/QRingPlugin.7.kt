package com.teltatia.qring_plugin

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanriren.ble.base.bean.SleepDisplay
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.IIntervalBloodOxygenCallback
import com.lanriren.ble.base.communication.ILargeDataLaunchSleepResponse
import com.lanriren.ble.base.communication.ILargeDataResponse
import com.lanriren.ble.base.communication.ILargeDataSleepResponse
import com.lanriren.ble.base.communication.LargeDataHandler
import com.lanriren.ble.base.communication.bigData.IntervalBloodOxygenEntity
import com.lanriren.ble.base.communication.bigData.bean.ManualBloodOxygen
import com.lanriren.ble.base.communication.bigData.bean.ManualHeartRate
import com.lanriren.ble.base.communication.bigData.resp.ILargeDataManualBloodOxygenResponse
import com.lanriren.ble.base.communication.bigData.resp.ILargeDataManualHeartRateResponse
import com.lanriren.ble.base.communication.req.HRVReq
import com.lanriren.ble.base.communication.req.PressureReq
import com.lanriren.ble.base.communication.req.ReadHeartRateReq
import com.lanriren.ble.base.communication.rsp.SleepNewProtoResp
import com.lanriren.ble.base.communication.utils.ByteUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodChannel
import java.util.Arrays
import java.util.TimeZone

public class QRingPlugin : FlutterPlugin,
    MethodChannel.MethodCallHandler,
    ActivityAware {
    internal val mainHandler = Handler(Looper.getMainLooper())
    // -- History sync --
    @Volatile private var historySyncDays = 0           // number of pages/days to walk back in this run
    private val HISTORY_PAGE_TIMEOUT_MS = 6_000L  // per-page inactivity timeout → advance
    // true once any large-data frame arrived during the current history-sync run
    @Volatile private var largeDataResponded = false
    @Volatile private var historySyncing = false       // true while any history-sync phase is active
    @Volatile private var syncDeadlineMs = 0L          // wall-clock deadline; 0 = not running

    /**
     * Pages run from offset 0 up to historySyncDays - 1. With historySyncDays at 0 this phase is
     * skipped and SpO2 paging starts at once.
     */
    private fun syncHeartPages(offset: Int, summary: LinkedHashMap<String, Int>) {
        if (offset >= historySyncDays) { syncSpo2Pages(0, summary); return }
        val phase = PhaseGate("heart page=$offset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncSpo2Pages(0, summary) }
        LargeDataHandler.getInstance().syncManualHeartRateList(offset,
            object : ILargeDataManualHeartRateResponse {
                override fun manualHeart(bean: ManualHeartRate) {
                    largeDataResponded = true
                    val records = heartToRecords(bean)
                    Log.d("QRingPlugin", "[QR-sync] phase=heart page=$offset added=${records.size}")
                    emitHistoryRecords("heartRate", records)
                    summary["heart"] = (summary["heart"] ?: 0) + records.size
                    // An empty page ends heart paging early. Only a page carrying data asks for
                    // the next offset.
                    phase.finish { if (!bean.data.isNullOrEmpty()) syncHeartPages(offset + 1, summary) else syncSpo2Pages(0, summary) }
                }
            }
        )
    }

    private fun syncSpo2Pages(offset: Int, summary: LinkedHashMap<String, Int>) {
        // Once all pages are read this goes to the per-day heart history at day 1, not day 0.
        if (offset >= historySyncDays) { syncHeartDayHistory(1, summary); return }
        val phase = PhaseGate("spo2 page=$offset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncHeartDayHistory(1, summary) }
        LargeDataHandler.getInstance().syncManualBloodOxygenList(offset,
            object : ILargeDataManualBloodOxygenResponse {
                override fun manualBloodOxygen(bean: ManualBloodOxygen) {
                    largeDataResponded = true
                    val records = spo2ToRecords(bean)
                    Log.d("QRingPlugin", "[QR-sync] phase=spo2 page=$offset added=${records.size}")
                    emitHistoryRecords("bloodOxygen", records)
                    summary["spo2"] = (summary["spo2"] ?: 0) + records.size
                    phase.finish { if (!bean.data.isNullOrEmpty()) syncSpo2Pages(offset + 1, summary) else syncHeartDayHistory(1, summary) }
                }
            }
        )
    }

    private fun syncSleep(summary: LinkedHashMap<String, Int>) {
        var sleepCount = 0
        Log.d("QRingPlugin", "[QR-sync] phase=sleep")
        LargeDataHandler.getInstance().syncSleepList(0,
            object : ILargeDataSleepResponse {
                override fun sleepData(sleepResponse: SleepDisplay?) {
                    largeDataResponded = true
                    // At most 50 sleep entries are taken per run. The count also rises when
                    // sleepToRecord returns null, so skipped entries use up the cap.
                    if (sleepResponse != null && sleepCount < 50) {
                        val rec = sleepToRecord(sleepResponse)
                        if (rec != null) { emitHistoryRecords("sleep", listOf(rec)); summary["sleep"] = (summary["sleep"] ?: 0) + 1 }
                        sleepCount++
                    }
                }
            },
            object : ILargeDataLaunchSleepResponse {
                override fun sleepData(sleepResp: SleepNewProtoResp?) {
                    largeDataResponded = true
                    // Responses that are not lunch-break sleep, or have no usable segments, are
                    // dropped without touching the summary.
                    val rec = launchSleepToRecord(sleepResp) ?: return
                    val t = rec["total"] ?: 0
                    Log.d("QRingPlugin", "[QR-sync] sleep(launch) added=1 total=$t")
                    emitHistoryRecords("sleep", listOf(rec)); summary["sleep"] = (summary["sleep"] ?: 0) + 1
                }
            }
        )
        // Next phase after a fixed delay (no single-shot guard)
        mainHandler.postDelayed({ syncHeartDayHistory(0, summary) }, 1500L)
    }

    // Heart rate for each day (day=0 today, 1 yesterday …)
    private fun syncHeartDayHistory(dayOffset: Int, summary: LinkedHashMap<String, Int>) {
        if (dayOffset >= historySyncDays) {
            syncHrvHistory(0, summary)
            return
        }
        // Start of the requested local day in seconds, shifted by the phone's timezone offset.
        val tzOffsetSec = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000)
        val cal = java.util.Calendar.getInstance().apply {
            // With dayOffset 0 this is today, and with 1 it is yesterday. Calendar rolls across
            // month and year edges.
            add(java.util.Calendar.DAY_OF_YEAR, -dayOffset)
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        val startTimeSec = (cal.timeInMillis / 1000L) + tzOffsetSec
        Log.d("QRingPlugin", "[QR-sync] phase=heartDay day=$dayOffset")
        // If no reply comes within HISTORY_PAGE_TIMEOUT_MS, the interval SpO2 read for the same
        // day runs next.
        val phase = PhaseGate("heartDay day=$dayOffset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncIntervalData(dayOffset, summary) }
        CommandHandle.getInstance().executeReqCmd(
            ReadHeartRateReq(startTimeSec),
            HeartDayHistoryResponse(dayOffset, this, summary, phase)
        )
    }

    private fun launchSleepToRecord(resp: SleepNewProtoResp?): Map<String, Any?>? {
        if (resp == null || !resp.isLunchBreak) return null
        val segs = resp.list ?: return null
        if (segs.isEmpty()) return null
        var deep = 0
        var light = 0
        var rem = 0
        var awake = 0
        var total = 0
        val timeSegs = segs.map { seg ->
            val d = seg.d
            // Segments with zero or negative duration are left out of both the totals and the segs
            // list.
            if (d > 0) {
                total += d
                // Any type code other than 3, 4 or 5 is counted as light.
                val phase = when (seg.t) {
                    3    -> "deep"
                    4    -> "rem"
                    5    -> "awake"
                    else -> "light"
                }
                when (phase) {
                    "deep"  -> deep += d
                    "light" -> light += d
                    "rem"   -> rem += d
                    "awake" -> awake += d
                    else    -> light += d
                }
                mapOf("d" to d, "p" to phase)
            } else null
        }.filterNotNull()
        // If every segment was non-positive, no record is produced.
        if (total <= 0) return null
        return mapOf(
            "time" to (resp.lunchEt.toLong() * 1000L),
            "total" to total,
            "deep" to deep,
            "light" to light,
            "rem" to rem,
            "awake" to awake,
            "segs" to timeSegs
        )
    }

    internal fun syncIntervalData(dayIndex: Int, summary: LinkedHashMap<String, Int>) {
        if (dayIndex >= historySyncDays) { syncHrvHistory(0, summary); return }
        // Fire the callback overload but do NOT block here.
        LargeDataHandler.getInstance().syncIntervalBloodOxygenWithCallback(dayIndex, object : IIntervalBloodOxygenCallback {
            override fun readIntervalBloodOxygen(entity: IntervalBloodOxygenEntity) {
                largeDataResponded = true
                // A parse error is logged here so it does not escape into the library callback.
                // The day still advances through the delayed post below.
                try {
                    val records = intervalSpo2ToRecords(entity, dayIndex)
                    Log.d("QRingPlugin", "[QR-sync] phase=intervalSpo2 day=$dayIndex added=${records.size}")
                    emitHistoryRecords("bloodOxygen", records)
                    summary["spo2"] = (summary["spo2"] ?: 0) + records.size
                } catch (e: Exception) {
                    Log.w("QRingPlugin", "[QR-sync] intervalSpo2 callback error day=$dayIndex: $e")
                }
            }
        })
        // Schedule next day advance — independent of whether callback fired
        mainHandler.postDelayed({
            // Day 0 ends phase 1. Any other day loops back to the heart history for the next day,
            // so the two phases alternate day by day.
            if (dayIndex == 0) onPhase1Done(summary)
            else syncHeartDayHistory(dayIndex + 1, summary)
        }, 1500L)
    }

    internal fun syncHrvHistory(offset: Int, summary: LinkedHashMap<String, Int>) {
        if (offset >= historySyncDays) { syncStressHistory(0, summary); return }
        Log.d("QRingPlugin", "[QR-sync] phase=hrv offset=$offset")
        val phase = PhaseGate("hrv offset=$offset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncStressHistory(0, summary) }
        // The offset is sent as a single byte, so values above 127 wrap when converted.
        CommandHandle.getInstance().executeReqCmd(
            HRVReq(offset.toByte()),
            HrvHistoryResponse(offset, this, summary, phase)
        )
    }

    internal fun syncStressHistory(offset: Int, summary: LinkedHashMap<String, Int>) {
        if (offset >= historySyncDays) { syncSpo2AutoHistory(summary); return }
        Log.d("QRingPlugin", "[QR-sync] phase=stress offset=$offset")
        val phase = PhaseGate("stress offset=$offset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncSpo2AutoHistory(summary) }
        CommandHandle.getInstance().executeReqCmd(
            PressureReq(offset.toByte()),
            StressHistoryResponse(offset, this, summary, phase)
        )
    }

    private fun syncSpo2AutoHistory(summary: LinkedHashMap<String, Int>) {
        Log.d("QRingPlugin", "[QR-sync] phase=spo2Auto")
        // On timeout: force-finish the run if the large-data channel never answered,
        // otherwise continue with the blood-pressure history.
        val phase = PhaseGate("spo2Auto", mainHandler, 15_000L, syncDeadlineMs) {
            // A timeout that fires after the run has already ended does nothing.
            if (historySyncing) {
                // If no large-data frame has arrived at all in this run, the rest of the history
                // sync is abandoned rather than waited out.
                if (!largeDataResponded) {
                    Log.w("QRingPlugin", "[QR-sync] error=large_data_silent marker=wd2 reason=no_large_data_response_in_run -> force finish")
                    emitDiag("spo2Auto timeout: large-data channel silent in this run")
                    disarmGlobalWatchdog()
                    forceFinishHistorySync(summary, "large_data_silent")
                } else {
                    emitDiag("spo2Auto timeout: channel answered earlier, continue")
                    syncBpHistory(summary)
                }
            }
        }
        LargeDataHandler.getInstance().syncBloodOxygen(object : ILargeDataResponse {
            override fun parseData(cmdType: Int, response: ByteArray) {
                // Other command types are ignored, and they neither finish the phase nor stop its
                // timeout.
                if (cmdType == 0x2A) {
                    largeDataResponded = true
                    try {
                        // The frame has a 6-byte header with the payload length in bytes 2..3.
                        // Each 49-byte block is 1 byte for days ago plus 24 hours × 2 bytes. For
                        // example, allLen 98 gives 2 blocks, and the second starts at 6 + 49 = 55.
                        // Leftover bytes past a whole block are ignored.
                        var allLen = ByteUtil.bytesToInt(Arrays.copyOfRange(response, 2, 4))
                        val onePkgLen = 49
                        val num = allLen / onePkgLen
                        val records = mutableListOf<Map<String, Any>>()
                        for (i in 0 until num) {
                            val day = Arrays.copyOfRange(response, 6 + i * onePkgLen, 6 + ((i + 1) * onePkgLen))
                            val dayAgo = day[0].toInt()
                            val base = dayZeroMillis(dayAgo)
                            for (h in 0 until 24) {
                                // The two bytes of each hour are read unsigned and the larger one
                                // is kept. Hours where both are 0 produce no record.
                                val mx = maxOf(day[h * 2 + 1].toInt() and 0xFF, day[h * 2 + 2].toInt() and 0xFF)
                                // For example, h = 5 is stamped at base + 18,000,000 ms.
                                if (mx > 0) records.add(mapOf("time" to base + h * 3_600_000L, "value" to mx))
                            }
                        }
                        Log.d("QRingPlugin", "[QR-sync] phase=spo2Auto added=${records.size}")
                        if (records.isNotEmpty()) { emitHistoryRecords("bloodOxygen", records); summary["spo2Auto"] = (summary["spo2Auto"] ?: 0) + records.size }
                    } catch (e: Exception) {
                        Log.w("QRingPlugin", "[QR-sync] spo2Auto parse error: $e")
                    }
                    // The phase finishes even when parsing threw. Blood-pressure history then
                    // starts after a further 800 ms.
                    phase.finish { mainHandler.postDelayed({ syncBpHistory(summary) }, 800L) }
                }
            }
        })
    }
}
