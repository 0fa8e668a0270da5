package com.example.blesdk.blering

import com.example.blesdk.bean.function.SupportMenuBean
import com.example.blesdk.ble.bean.BleDevice

/**
 * 指环连接状态回调接口
 */
interface RingConnectBleCallback {

    /**
     * 正在连接
     * @param device 连接的蓝牙设备
     */
    fun onRingConnecting(device: BleDevice?)

    /**
     * 连接成功
     * @param device 已连接的蓝牙设备
     */
    fun onRingConnected(device: BleDevice?)

    /**
     * 连接失败
     * @param device 连接的蓝牙设备
     * @param reason 失败原因
     */
    fun onRingConnectFailed(device: BleDevice?, reason: RingBleError = RingBleError.UNKNOWN)

    /**
     * 功能菜单数据返回
     * @param device        连接的蓝牙设备
     * @param supportMenuBean 设备支持的功能菜单
     */
    fun onRingDidFunctionMenu(device: BleDevice?, supportMenuBean: SupportMenuBean)
}
