// Stand-in for com.qc.health.HealthyOperateManager (a health library in a package the project does not hold): a small
// working replacement that runs the ring's live heart-rate and ECG measurements through the project's QRing SDK and
// hands each sample to one listener.
package com.qc.health

import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.Constants
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.req.StartHeartRateReq
import com.lanriren.ble.base.communication.rsp.StartHeartRateRsp

class HealthyOperateManager private constructor() {
    /** Receives live samples: `heartRate` {heartRate}, or `ecg` {wave, heartRate} (one waveform sample). */
    fun interface OnRealTimeDataListener {
        fun onRealTimeData(type: String, values: Map<String, Int>)
    }

    @Volatile private var listener: OnRealTimeDataListener? = null

    /** The measurement running on the ring (a StartHeartRateReq type), or null. */
    @Volatile private var running: Byte? = null

    // The ring's measurement frames of the running type.
    private val samples = ICommandResponse<StartHeartRateRsp> { rsp ->
        if (rsp.type != running || rsp.errCode.toInt() != 0) return@ICommandResponse
        val l = listener ?: return@ICommandResponse
        if (rsp.type == ECG) {
            l.onRealTimeData("ecg", mapOf("wave" to (rsp.greenLightPpgH shl 8 or rsp.greenLightPpgL), "heartRate" to rsp.heartRate))
        } else if (rsp.value > 0) {
            l.onRealTimeData("heartRate", mapOf("heartRate" to rsp.value))
        }
    }

    fun setOnRealTimeDataListener(l: OnRealTimeDataListener?) {
        listener = l
    }

    /** Starts the live heart-rate stream. */
    fun startHeartRate() = start(StartHeartRateReq.TYPE_REALTIME_HEART)

    /** Starts the ECG: the ring's waveform measurement (green-light PPG samples with the heart rate). */
    fun startEcg() = start(ECG)

    /** Stops the running measurement (heart rate or ECG). */
    fun stopHeartRate() {
        val type = running ?: return
        running = null
        BleOperateManager.getInstance().localWriteRequestConcurrentHashMap.remove(Constants.CMD_HEART_RATE, samples)
        CommandHandle.getInstance().executeReqCmdNoCallback(StartHeartRateReq(type, StartHeartRateReq.ACTION_STOP))
    }

    private fun start(type: Byte) {
        if (running != null && running != type) stopHeartRate()
        running = type
        CommandHandle.getInstance().executeReqCmd(StartHeartRateReq(type, StartHeartRateReq.ACTION_START), samples)
    }

    companion object {
        /** The measurement type of the waveform frames (layout 0x0D of StartHeartRateRsp). */
        const val ECG: Byte = 0x0D
        private val instance = HealthyOperateManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
