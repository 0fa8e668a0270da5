package com.teltatia.qring_plugin

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import com.lanriren.ble.base.bluetooth.BleBaseControl
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.scan.BleScannerHelper
import com.lanriren.ble.base.scan.ScanRecord
import com.lanriren.ble.base.scan.ScanWrapperCallback

/** What a g_df scan reports: its start and stop, and each device seen. */
interface IScanDeviceListener {
    /** A device was seen; [chipType] is its chip family when the advertisement tells it, else null. */
    fun getScanDevice(chipType: Int?, scanResult: ScanResult?)
    fun onStartScan()
    fun onStopScan()
}

/** One device seen by a g_df scan. */
class ScanResult(val bleName: String?, val bleAddress: String?, val rssi: Int)

/**
 * Scanning and the link for the g_df/mi_brand plugin, done by the project's QRing SDK (BleScannerHelper,
 * BleOperateManager), which takes its Context from BleOperateManager's application.
 */
class HuaMiBleConnector private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { stopScan() }

    /**
     * Scans for [timeoutMs] ms or until [stopScan], reporting the rings found when [types] holds their family
     * ([BluetoothUtils.CLASSIC_BLUETOOTH_DEVICE_TYPE], the rings this SDK drives); a running scan is stopped first.
     */
    fun startScan(timeoutMs: Int, types: List<String?>, listener: IScanDeviceListener) {
        handler.removeCallbacks(timeout)
        val report = BluetoothUtils.CLASSIC_BLUETOOTH_DEVICE_TYPE in types
        var ended = false
        BleScannerHelper.getInstance().scanDevice(BleOperateManager.getInstance().context, null, object : ScanWrapperCallback {
            override fun onStart() = listener.onStartScan()
            override fun onStop() {
                if (!ended) listener.onStopScan()
                ended = true
            }
            override fun onParsedData(device: BluetoothDevice?, scanRecord: ScanRecord?) = Unit
            override fun onBatchScanResults(results: List<android.bluetooth.le.ScanResult>?) = Unit
            // A scan that fails (or cannot start) has stopped too.
            override fun onScanFailed(errorCode: Int) {
                stopScan()
                onStop()
            }
            override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
                if (report) listener.getScanDevice(null, ScanResult(device.name, device.address, rssi))
            }
        })
        handler.postDelayed(timeout, timeoutMs.toLong())
    }

    /** Ends the running scan; its listener hears onStopScan. */
    fun stopScan() {
        handler.removeCallbacks(timeout)
        BleScannerHelper.getInstance().stopScan(BleOperateManager.getInstance().context)
    }

    /** Links to the ring at [mac] ([device]'s address when given); with [autoReconnect] the link is restored after a drop. */
    fun connect(mac: String, device: BluetoothDevice?, autoReconnect: Boolean) {
        BleOperateManager.getInstance().connectDirectly(device?.address ?: mac)
        BleBaseControl.getInstance().setNeedReconnect(autoReconnect)
    }

    fun disconnect() = BleOperateManager.getInstance().disconnect()

    companion object {
        private val instance = HuaMiBleConnector()
        fun getInstance() = instance
    }
}
