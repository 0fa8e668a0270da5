/*
 * Stores only the HRV enable flag in the shared interval map under the passed-in lock. Then it
 * hands the map, with the same lock, counter, finished flag and callback, to
 * readQringIntervalSettingsComplete.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.HRVSettingRsp
import kotlin.jvm.internal.Ref

internal class HrvIntervalResponse(
    private val lock: Any,
    private val map: HashMap<String, Any>,
    private val plugin: QRingPlugin,
    private val pending: Ref.IntRef,
    private val finished: Ref.BooleanRef,
    private val onDone: (Map<String, Any>) -> Unit,
) : ICommandResponse<HRVSettingRsp> {
    override fun onDataResponse(resp: HRVSettingRsp) {
        synchronized(lock) {
            map["hrv"] = resp.isEnable
        }
        readQringIntervalSettingsComplete(lock, plugin, pending, finished, onDone, map)
    }
}
