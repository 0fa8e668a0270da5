/*
 * Reply type whose readSubData ignores the payload and stores no fields.
 */
package com.lanriren.ble.base.communication.rsp;

public class BluetoothCloseRsp extends MixtureRsp {

    @Override
    protected void readSubData(byte[] data) {

    }
}
