/*
 * Records the heart-rate part of the combined interval settings read. Under the shared lock it
 * fills heartInterval, heartMode and heart in the map and keeps startInterval on the plugin, then
 * calls readQringIntervalSettingsComplete.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.HeartRateSettingRsp
import kotlin.jvm.internal.Ref

internal class HeartRateIntervalResponse(
    private val lock: Any,
    private val map: HashMap<String, Any>,
    private val plugin: QRingPlugin,
    private val pending: Ref.IntRef,
    private val finished: Ref.BooleanRef,
    private val onDone: (Map<String, Any>) -> Unit,
) : ICommandResponse<HeartRateSettingRsp> {
    override fun onDataResponse(resp: HeartRateSettingRsp) {
        synchronized(lock) {
            val hrInterval = resp.heartInterval
            map["heartInterval"] = hrInterval
            map["heartMode"] = plugin.intervalMode(resp.isEnable, hrInterval)
            // An interval of 99 gives false even with isEnable set.
            map["heart"] = resp.isEnable && hrInterval != 99
            plugin.ringHrStartInterval = resp.startInterval
        }
        readQringIntervalSettingsComplete(lock, plugin, pending, finished, onDone, map)
    }
}
