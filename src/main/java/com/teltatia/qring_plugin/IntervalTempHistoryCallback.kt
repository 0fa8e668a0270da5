/*
 * Converts one day of interval temperature readings into temperature history records. After the
 * reply, gate.finish schedules the next day index 1500 ms later, so days are read one at a time.
 * Unlike the heart and HRV handlers, this one emits records and updates the temp count only when
 * at least one reading survives the filters.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.bigData.IIntervalTemperatureCallback
import com.lanriren.ble.base.communication.bigData.bean.IntervalTemperatureEntity

internal class IntervalTempHistoryCallback(
    private val dayIndex: Int,
    private val plugin: QRingPlugin,
    private val summary: LinkedHashMap<String, Int>,
    private val gate: PhaseGate
) : IIntervalTemperatureCallback {
    override fun readIntervalTemperature(entity: IntervalTemperatureEntity) {
        try {
            val arr = entity.getArray()
            // A nonzero vendor code is only logged, and the array is still parsed.
            if (entity.code != 0) {
                Log.w("QRingPlugin", "[QR-sync] tempInterval vendor error code=${entity.code} day=$dayIndex")
            }
            // A missing or nonpositive interval falls back to one-minute spacing, so the
            // timestamps still move forward.
            val intervalMin = if (entity.interval > 0) entity.interval else 1
            // The day start comes from the day index in the entity, not from the one this callback
            // was built with.
            val dayStartMs = plugin.dayZeroMillis(entity.dayIndex)
            val records = mutableListOf<Map<String, Any>>()
            if (arr != null) {
                for (i in arr.indices) {
                    val t = roundTempC(arr[i])
                    // Readings at or below 0.0 and the sentinel value are treated as empty slots.
                    if (t <= 0.0) continue
                    if (t == TEMP_SENTINEL_C) continue
                    // With intervalMin = 5, index 12 lands 3,600,000 ms after dayStartMs.
                    val ts = dayStartMs + i * intervalMin * 60000L
                    records.add(mapOf("time" to ts, "value" to t))
                }
            }
            Log.d("QRingPlugin", "[QR-sync] phase=tempInterval day=$dayIndex added=${records.size}")
            if (records.isNotEmpty()) {
                plugin.emitHistoryRecords("temperature", records)
                summary["temp"] = (summary["temp"] ?: 0) + records.size
            }
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-sync] tempInterval callback error day=$dayIndex: $e")
        }
        gate.finish {
            plugin.mainHandler.postDelayed({ plugin.syncIntervalTempHistory(dayIndex + 1, summary) }, 1500)
        }
    }
}
