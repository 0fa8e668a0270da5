/*
 * Records the blood-pressure part of the combined interval settings read into the shared map under
 * the lock, then calls readQringIntervalSettingsComplete outside it.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.BpSettingRsp
import kotlin.jvm.internal.Ref

internal class BpIntervalResponse(
    private val lock: Any,
    private val map: HashMap<String, Any>,
    private val plugin: QRingPlugin,
    private val pending: Ref.IntRef,
    private val finished: Ref.BooleanRef,
    private val onDone: (Map<String, Any>) -> Unit,
) : ICommandResponse<BpSettingRsp> {
    override fun onDataResponse(resp: BpSettingRsp) {
        synchronized(lock) {
            map["bp"] = resp.isEnable
            // Masking reads the byte as unsigned, so -1 becomes 255 and is kept, while 0 leaves
            // bpInterval unset.
            val mult = resp.multiple and 0xFF
            // the interval is only reported for values 1..255
            if (mult in 1..255) map["bpInterval"] = mult
        }
        readQringIntervalSettingsComplete(lock, plugin, pending, finished, onDone, map)
    }
}
