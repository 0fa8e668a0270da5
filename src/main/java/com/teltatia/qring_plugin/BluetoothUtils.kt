package com.teltatia.qring_plugin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

/** The phone's Bluetooth adapter, as the g_df/mi_brand plugin asks about it. */
object BluetoothUtils {
    /** The device family of the rings the QRing SDK drives, as named in HuaMiBleConnector.startScan's types. */
    const val CLASSIC_BLUETOOTH_DEVICE_TYPE = "classic"

    fun isEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    fun getRemoteDevice(mac: String): BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
}
