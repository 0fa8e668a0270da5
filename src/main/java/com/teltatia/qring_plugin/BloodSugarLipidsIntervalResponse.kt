/*
 * Records the temperature part of the combined interval settings read, taken from a blood
 * sugar/lipids setting reply. The map is updated under the shared lock, then
 * readQringIntervalSettingsComplete gets the same lock, counter, flag and callback.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.BloodSugarLipidsSettingRsp
import kotlin.jvm.internal.Ref

internal class BloodSugarLipidsIntervalResponse(
    private val lock: Any,
    private val map: HashMap<String, Any>,
    private val plugin: QRingPlugin,
    private val pending: Ref.IntRef,
    private val finished: Ref.BooleanRef,
    private val onDone: (Map<String, Any>) -> Unit,
) : ICommandResponse<BloodSugarLipidsSettingRsp> {
    override fun onDataResponse(resp: BloodSugarLipidsSettingRsp) {
        synchronized(lock) {
            // type 3 carries the temperature setting.
            if (resp.type.toInt() == 3) {
                val value = resp.getInterval()
                map["tempInterval"] = value
                // As with the other interval replies, 99 gives false whatever isEnable says.
                map["temp"] = resp.isEnable && value != 99
            } else {
                // any other type: temperature state is unknown.
                map["temp"] = "unknown"
            }
        }
        readQringIntervalSettingsComplete(lock, plugin, pending, finished, onDone, map)
    }
}
