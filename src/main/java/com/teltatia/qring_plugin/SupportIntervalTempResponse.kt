/*
 * Reads the supported-functions reply once, stores the interval-temperature flag on the plugin,
 * and hands it to onDone. A reply is ignored once the shared answered flag is set, so only the
 * first answer takes effect.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.DeviceSupportFunctionRsp
import kotlin.jvm.internal.Ref

/** Caches the ring's interval-temperature capability and reports it on the main thread. */
internal class SupportIntervalTempResponse(
    private val answered: Ref.BooleanRef,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val onDone: (Boolean) -> Unit
) : ICommandResponse<DeviceSupportFunctionRsp> {
    override fun onDataResponse(resp: DeviceSupportFunctionRsp) {
        if (answered.element) return
        answered.element = true
        // The timeout is cancelled so it does not also fire after a real answer.
        plugin.mainHandler.removeCallbacks(timeout)
        val v = resp.supportIntervalTemperature
        // The flag is cached before onDone is posted, so onDone runs after the plugin field is
        // already set.
        plugin.supportIntervalTempCap = v
        Log.i("QRingPlugin", "[QR-cap] supportIntervalTemperature=$v supportIntervalBloodOxygen=${resp.supportIntervalBloodOxygen}")
        plugin.mainHandler.post { onDone(v) }
    }
}
