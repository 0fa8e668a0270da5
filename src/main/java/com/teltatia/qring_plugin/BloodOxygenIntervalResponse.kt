/*
 * Records the blood-oxygen part of the combined interval settings read. Under the shared lock it
 * writes spo2Interval, spo2Mode from plugin.intervalMode and the spo2 flag into the map, then
 * calls readQringIntervalSettingsComplete outside the lock.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.BloodOxygenSettingRsp
import kotlin.jvm.internal.Ref

internal class BloodOxygenIntervalResponse(
    private val lock: Any,
    private val map: HashMap<String, Any>,
    private val plugin: QRingPlugin,
    private val pending: Ref.IntRef,
    private val finished: Ref.BooleanRef,
    private val onDone: (Map<String, Any>) -> Unit,
) : ICommandResponse<BloodOxygenSettingRsp> {
    override fun onDataResponse(resp: BloodOxygenSettingRsp) {
        synchronized(lock) {
            val value = resp.interval
            map["spo2Interval"] = value.toInt()
            map["spo2Mode"] = plugin.intervalMode(resp.isEnable, value.toInt())
            // An interval of 99 gives false even when enabled.
            map["spo2"] = resp.isEnable && value.toInt() != 99
        }
        readQringIntervalSettingsComplete(lock, plugin, pending, finished, onDone, map)
    }
}
