/*
 * Answers a device capability query once: the first reply sets answered, cancels the timeout and
 * builds a map of support flags. It stores the temperature-interval flag on the plugin, then waits
 * on plugin.readTimeFeatures. When that read calls back, it caches the merged map in
 * deviceSupportCache and sends it to the Flutter result, so the query completes only after both
 * reads.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.DeviceSupportFunctionRsp
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

internal class DeviceSupportResponse(
    private val answered: Ref.BooleanRef,
    private val plugin: QRingPlugin,
    private val timeout: Runnable,
    private val result: MethodChannel.Result,
) : ICommandResponse<DeviceSupportFunctionRsp> {
    override fun onDataResponse(resp: DeviceSupportFunctionRsp) {
        if (answered.element) return
        answered.element = true
        plugin.mainHandler.removeCallbacks(timeout)
        val capMap = mapOf<String, Any>(
            "supportIntervalBloodOxygen" to resp.supportIntervalBloodOxygen,
            "supportIntervalTemperature" to resp.supportIntervalTemperature,
            "supportGesture" to resp.supportGesture,
            "supportTouch" to resp.supportTouch,
            "supportRingCamera" to resp.supportRingCamera,
            "supportRingEbook" to resp.supportRingEbook,
            "supportRingGame" to resp.supportRingGame,
            "supportRingMusic" to resp.supportRingMusic,
            "supportRingPhoneCall" to resp.supportRingPhoneCall,
            "supportRingVideo" to resp.supportRingVideo,
            "supportBlePair" to resp.supportBlePair,
            "supportAPPRevision" to resp.supportAPPRevision,
            "supportMoslin" to resp.supportMoslin,
        )
        plugin.supportIntervalTempCap = resp.supportIntervalTemperature
        plugin.readTimeFeatures { time ->
            val full = if (time != null) capMap + time else capMap
            plugin.deviceSupportCache = full
            Log.i("QRingPlugin", "[QR-cap] device support: $full")
            result.success(full)
        }
    }
}
