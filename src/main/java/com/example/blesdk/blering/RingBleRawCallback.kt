/*
 * Connection, write and notify events that the BLE service delivers to its handler.
 */
package com.example.blesdk.blering

interface RingBleRawCallback {
    fun onConnected()
    fun onDisconnected(reason: String? = null)
    fun onWriteFail()
    fun onWriteSuccess()
    fun onNotify(data: ByteArray)
}
