/*
 * Logs the ring's interval-temperature and interval-blood-oxygen support flags for debugging and
 * has no other effect.
 */
package com.teltatia.qring_plugin

import android.util.Log
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.rsp.DeviceSupportFunctionRsp

internal class TempDiagProbeResponse : ICommandResponse<DeviceSupportFunctionRsp> {
    override fun onDataResponse(resp: DeviceSupportFunctionRsp) {
        Log.d("QRingPlugin", "[QR-dbg] supportIntervalTemperature = ${resp.supportIntervalTemperature} | supportIntervalBloodOxygen = ${resp.supportIntervalBloodOxygen}")
    }
}
