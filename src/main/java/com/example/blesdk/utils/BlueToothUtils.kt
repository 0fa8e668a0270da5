/*
 * Wraps the default Android Bluetooth adapter for bonding work: starting or removing a pairing by
 * MAC address, listing bonded devices, and checking whether a device is already bonded. A device
 * counts as bonded if it matches by name and address, or by address alone. The utility also turns
 * the default time zone's current offset into hours. Each method fetches the adapter for itself,
 * so the methods share no state and need no call order.
 */
package com.example.blesdk.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.util.Log
import com.example.blesdk.rwbaselibrary.XLogUtils
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.TimeZone

object BlueToothUtils {
    /**
     * 配对或取消配对
     *
     * @param type 1：配对    2：取消配对    other：不处理，返回false
     */
    fun createOrRemoveBond(type: Int, mac: String): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val device = bluetoothAdapter.getRemoteDevice(mac)
        Log.e("qob", "createOrRemoveBond222 $device")
        // The log entry is written before the enabled check, so an attempt is recorded even when
        // the method then returns false.
        XLogUtils.saveAPPLog(
            "BlueToothUtils",
            if (type == 1) "发起配对" else "发起取消配对"
        )
        if (!bluetoothAdapter.isEnabled)
            return false
        when (type) {
            1 -> {

                try {
                    // Dual-mode devices go through the hidden createBond(int) by reflection so
                    // that BR/EDR transport is requested; true then only means the call returned
                    // without throwing. Other devices return the public createBond result, which
                    // tells whether bonding started.
                    return if (device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                        // 双模设备通过隐藏的 createBond(int) 指定传输方式
                        val createBondMethod: Method =
                            BluetoothDevice::class.java.getMethod(
                                "createBond",
                                Int::class.javaPrimitiveType
                            )
                        createBondMethod.invoke(device, BluetoothDevice.TRANSPORT_BREDR)
                        true
                    } else {
                        device.createBond()
                    }                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                    return false
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                    return false
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    return false
                }
            }
            2 -> {
                try {
                    // removeBond is reached by reflection and its own Boolean result is discarded,
                    // so true means only that the call did not throw.
                    val teardownMethod: Method =
                        BluetoothDevice::class.java.getMethod("removeBond")
                    teardownMethod.invoke(device)
                    return true

                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                    return false
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                    return false
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    return false
                }

            }
        }
        // Types other than 1 and 2 fall through to false.
        return false
    }

    fun getBondedDevice(): MutableList<BluetoothDevice> {
        val bondedDevices = ArrayList<BluetoothDevice>()
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter.isEnabled) {
            val bondeds = bluetoothAdapter!!.bondedDevices
            if (bondeds.size > 0) {
                for (device in bondeds) {
                    // Devices whose name is null are left out, and the list is empty when the
                    // adapter is off.
                    if (bondedDevices.indexOf(device) == -1 && device.name != null) {
                        bondedDevices.add(device)
                    }
                }
            }
        }
        return bondedDevices
    }

    // 检查设备是否被绑定，使用name和address共同确认
    fun isDeviceBounded(device: BluetoothDevice): Boolean {
        var devExists: BluetoothDevice? = null
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()!!
        val pairedDevices = bluetoothAdapter.bondedDevices
        if (pairedDevices.size > 0) {
            // Both name and address must be equal. A bonded device whose reported name differs
            // from the argument's name is not counted, even at the same address.
            devExists = pairedDevices.firstOrNull {
                (it?.name == device.name) && (it?.address == device.address)
            }
        }
        return devExists != null
    }

    fun isDeviceBounded(deviceMac: String): Boolean {
        var devExists: BluetoothDevice? = null
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()!!
        val pairedDevices = bluetoothAdapter.bondedDevices
        if (pairedDevices.size > 0) {
            // The address is compared exactly, so "aa:bb:cc:dd:ee:ff" does not match a bonded
            // "AA:BB:CC:DD:EE:FF".
            devExists = pairedDevices.firstOrNull {
                (it.address == deviceMac)
            }
        }
        return devExists != null
    }

    // 蓝牙设备名称非空校验
    fun isLegalDevice(deviceName: String?): Boolean {
        // Null and "" are rejected, but a name made only of spaces passes.
        return deviceName != null && deviceName.isNotEmpty()
    }

    fun getTimeZone(): Double {
        // The offset is taken at the current instant, so daylight saving is included. For example,
        // +5:30 is 19,800,000 ms, which divided by 3,600,000 gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000.0 * 60.0 * 60.0)
    }
}
