/*
 * Collects six capability flags from the set-time reply into a map, caches it on the plugin, and
 * passes it to onDone on the main thread. The shared answered flag means only the first reply is
 * handled, and handling it cancels the pending timeout.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.SetTimeRsp
import kotlin.jvm.internal.Ref

internal class TimeFeaturesResponse(
    private val answered: Ref.BooleanRef,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val onDone: (Map<String, Boolean>) -> Unit
) : ICommandResponse<SetTimeRsp> {
    override fun onDataResponse(resp: SetTimeRsp) {
        if (answered.element) return
        answered.element = true
        plugin.mainHandler.removeCallbacks(timeout)
        val features = mapOf(
            "supportTemperature" to resp.mSupportTemperature,
            "supportBloodOxygen" to resp.mSupportBloodOxygen,
            "supportBloodPressure" to resp.mSupportBloodPressure,
            "supportHrv" to resp.mSupportHrv,
            "supportManualHeart" to resp.mSupportManualHeart,
            "supportPlate" to resp.mSupportPlate
        )
        // The cache is filled before onDone is posted, so code run from onDone can already read
        // timeFeaturesCache.
        plugin.timeFeaturesCache = features
        plugin.mainHandler.post { onDone(features) }
    }
}
