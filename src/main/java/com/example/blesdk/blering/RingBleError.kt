/*
 * Lists the reasons a ring connection attempt can fail with.
 */
package com.example.blesdk.blering

enum class RingBleError {
    TIMEOUT,        // ble连接超时
    GATT_133,
    GATT_62,
    GATT_8,
    MANUAL_DISCONNECT, // 主动断开
    UNKNOWN
}
