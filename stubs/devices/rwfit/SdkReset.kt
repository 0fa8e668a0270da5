// Part of the RwFit ring stand-in: clears the RwFit SDK's process-wide objects, as a new process has
// them, for Dart.launch() (Robolectric runs many tests in one class loader).
package com.teltatia.devices.rwfit

import com.example.blesdk.ble.ScanBleService
import com.example.blesdk.ble.scan.BluetoothLeScannerCompat
import com.example.blesdk.blering.BleResultHelper
import com.example.blesdk.blering.RingBleDataManager
import com.example.blesdk.blering.RingConnectBleService
import com.example.blesdk.service.SyncJLDataService

object SdkReset {
    private fun set(owner: Any, cls: Class<*>, name: String, value: Any?) =
        cls.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)

    private fun get(owner: Any, cls: Class<*>, name: String): Any? =
        cls.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    fun run() {
        val link = RingConnectBleService::class.java
        for (f in listOf("gatt", "device", "writeChar", "otaChar", "connectCallback")) set(RingConnectBleService, link, f, null)
        set(RingConnectBleService, link, "connected", false)
        set(RingConnectBleService, link, "writing", false)
        (get(RingConnectBleService, link, "writeQueue") as MutableCollection<*>).clear()
        RingBleDataManager.onDisconnected(null)
        set(BleResultHelper::class.java, BleResultHelper::class.java, "analysisHelper", null)
        set(ScanBleService::class.java, ScanBleService::class.java, "service", null)
        set(BluetoothLeScannerCompat::class.java, BluetoothLeScannerCompat::class.java, "instance", null)
        set(SyncJLDataService.service, SyncJLDataService::class.java, "typedPending", 0)
        (get(SyncJLDataService.service, SyncJLDataService::class.java, "callbacks\$delegate")
            .let { (it as Lazy<*>).value } as MutableList<*>).clear()
    }
}
