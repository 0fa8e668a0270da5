/*
 * Writes a single debug log line for an interval temperature reply, giving its day index,
 * interval, array size and the first and last values. It emits no records and calls no gate.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.bigData.IIntervalTemperatureCallback
import com.lanriren.ble.base.communication.bigData.bean.IntervalTemperatureEntity

internal class TempDiagIntervalCallback : IIntervalTemperatureCallback {
    override fun readIntervalTemperature(entity: IntervalTemperatureEntity) {
        val arr = entity.getArray()
        val size = arr?.size ?: 0
        // The preview is built only for a non-empty array, which avoids indexing into an empty
        // one.
        val preview = if (size > 0) " first=${arr!![0]} last=${arr[size - 1]}" else ""
        Log.d("QRingPlugin", "[QR-dbg] intervalTemp dayIndex=${entity.dayIndex} interval=${entity.interval} array.size=$size${if (size == 0) " (EMPTY)" else preview}")
    }
}
