/*
 * Turns one day's stress-history reply into timestamped samples, sends them to the plugin and adds
 * their count to the shared summary, then lets the phase gate schedule the next day's request 800
 * ms later.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.PressureRsp

// Stress history for day `offset`: one byte per `range`-minute slot from the day's zero time.
internal class StressHistoryResponse(
    private val offset: Int,
    private val plugin: QRingPlugin,
    private val summary: LinkedHashMap<String, Int>,
    private val gate: PhaseGate,
) : ICommandResponse<PressureRsp> {
    override fun onDataResponse(resp: PressureRsp) {
        try {
            val pressures = resp.getPressureArray() ?: ByteArray(0)
            val range = resp.getRange()
            val today = resp.getToday()
            // A missing today block gives zero, which the check below treats as having no day
            // start, so no samples are built.
            val dayZero = today?.zeroTime ?: 0L
            val nowMs = System.currentTimeMillis()
            val samples = mutableListOf<Map<String, Any>>()
            if (range > 0 && dayZero > 0) {
                for (i in pressures.indices) {
                    // Masking reads the byte as 0..255, and a zero marks an empty slot.
                    val v = pressures[i].toInt() and 0xFF
                    if (v > 0) {
                        // zeroTime is in seconds; with range 30, slot 3 lands 3*30*60000 =
                        // 5,400,000 ms after the day start.
                        val ts = dayZero * 1000L + i.toLong() * range * 60_000L
                        if (slotTimeValid(ts, nowMs)) {
                            samples.add(mapOf("time" to ts, "value" to v))
                        }
                    }
                }
            }
            Log.d("QRingPlugin", "[QR-sync] phase=stress offset=$offset added=${samples.size}")
            plugin.emitHistoryRecords("stress", samples)
            summary["stress"] = (summary["stress"] ?: 0) + samples.size
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-sync] stress callback error offset=$offset: $e")
        }
        // This runs outside the try, so a failing callback still moves the sync on to the next
        // day.
        gate.finish {
            plugin.mainHandler.postDelayed(
                { plugin.syncStressHistory(offset + 1, summary) },
                800L,
            )
        }
    }
}
