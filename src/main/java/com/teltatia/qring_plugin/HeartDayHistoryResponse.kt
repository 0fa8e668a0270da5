/*
 * Turns one day of heart-rate samples, taken every five minutes, into heartRate history records
 * and adds their count to the shared summary under heartDay. A slot becomes a record only if its
 * value is nonzero and slotTimeValid accepts its timestamp. gate.finish sits outside the try, so
 * the sync chain reaches syncIntervalData for the same day offset even when parsing throws.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.ReadHeartRateRsp

internal class HeartDayHistoryResponse(
    private val dayOffset: Int,
    private val plugin: QRingPlugin,
    private val summary: LinkedHashMap<String, Int>,
    private val gate: PhaseGate
) : ICommandResponse<ReadHeartRateRsp> {
    override fun onDataResponse(resp: ReadHeartRateRsp) {
        try {
            val arr = resp.getmHeartRateArray() ?: ByteArray(0)
            val utc = resp.getmUtcTime()
            val nowMs = System.currentTimeMillis()
            val records = mutableListOf<Map<String, Any>>()
            for (i in arr.indices) {
                // Masking with 0xFF reads each byte as 0..255, so readings above 127 stay positive
                // and the check below skips only empty zero slots.
                val v = arr[i].toInt() and 0xFF
                if (v <= 0) continue
                // Slot i lies i five-minute steps after the day's UTC start; for example i = 3
                // adds 900,000 ms.
                val ts = utc * 1000 + i * 60 * 5 * 1000L
                if (!slotTimeValid(ts, nowMs)) continue
                records.add(mapOf("time" to ts, "value" to v))
            }
            Log.d("QRingPlugin", "[QR-sync] phase=heartDay day=$dayOffset added=${records.size}")
            plugin.emitHistoryRecords("heartRate", records)
            summary["heartDay"] = (summary["heartDay"] ?: 0) + records.size
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-sync] heartDay callback error day=$dayOffset: $e")
        }
        gate.finish {
            plugin.mainHandler.postDelayed({ plugin.syncIntervalData(dayOffset, summary) }, 800)
        }
    }
}
