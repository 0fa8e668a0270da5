/*
 * Wraps one caller-supplied value as a single-byte payload under the raw command byte 0xA1, which
 * is not taken from Constants.
 */
package com.lanriren.ble.base.communication.req;

public class BluetoothEnableReq extends MixtureReq {

    private BluetoothEnableReq(int data) {
        super((byte) 0xA1);
        // Only the low 8 bits survive the cast, so 256 is sent as 0x00.
        this.subData = new byte[]{(byte) data};
    }

    public static BluetoothEnableReq getWriteInstance(int data) {
        return new BluetoothEnableReq(data);
    }
}
