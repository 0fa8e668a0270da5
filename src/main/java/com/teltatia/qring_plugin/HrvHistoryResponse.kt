/*
 * Turns one block of HRV samples into hrv history records, counts them under hrv in the shared
 * summary, and then uses gate.finish to request the next offset 800 ms later. This forms a chain
 * that walks offsets upward one reply at a time. Each reply is still emitted and gated even when
 * it yields no records or its parsing throws.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.HRVRsp

internal class HrvHistoryResponse(
    private val offset: Int,
    private val plugin: QRingPlugin,
    private val summary: LinkedHashMap<String, Int>,
    private val gate: PhaseGate
) : ICommandResponse<HRVRsp> {
    override fun onDataResponse(resp: HRVRsp) {
        try {
            val arr = resp.hrvArray ?: ByteArray(0)
            val sampleMin = resp.range
            val today = resp.today
            val zeroSec = today?.zeroTime ?: 0L
            val nowMs = System.currentTimeMillis()
            val records = mutableListOf<Map<String, Any>>()
            // If the sample spacing or the day's zero time is missing, the loop is skipped, yet an
            // empty list is still emitted and the count grows by 0.
            if (sampleMin > 0 && zeroSec > 0) {
                for (i in arr.indices) {
                    // Negative bytes are masked to 128..255, so this gives the same unsigned value
                    // as the heart-rate parser.
                    val v = (arr[i].toInt()).let { if (it < 0) it and 0xFF else it }
                    if (v <= 0) continue
                    // With sampleMin = 30, index 2 is placed 3,600,000 ms after the day's zero
                    // time.
                    val ts = zeroSec * 1000 + i * sampleMin * 60000L
                    if (!slotTimeValid(ts, nowMs)) continue
                    records.add(mapOf("time" to ts, "value" to v))
                }
            }
            Log.d("QRingPlugin", "[QR-sync] phase=hrv offset=$offset added=${records.size}")
            plugin.emitHistoryRecords("hrv", records)
            summary["hrv"] = (summary["hrv"] ?: 0) + records.size
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-sync] hrv callback error offset=$offset: $e")
        }
        gate.finish {
            plugin.mainHandler.postDelayed({ plugin.syncHrvHistory(offset + 1, summary) }, 800)
        }
    }
}
