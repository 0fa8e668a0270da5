/*
 * Builds the request for CMD_BLUETOOTH_CLOSE, whose payload is the single byte 0x01; the public
 * constructor and getWriteInstance produce the same request.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class BluetoothCloseReq extends MixtureReq {

    public BluetoothCloseReq() {
        super((byte) Constants.CMD_BLUETOOTH_CLOSE);
        this.subData = new byte[]{0x01};
    }

    public static BluetoothCloseReq getWriteInstance() {
        return new BluetoothCloseReq();
    }
}
