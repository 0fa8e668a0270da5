package com.lanriren.ble.base.communication.req;

public class BluetoothCloseReq extends MixtureReq {

    /**
     * Single fixed payload byte 0x01; the request takes no arguments.
     */
    public BluetoothCloseReq() {
        super((byte) 0x54);
        this.subData = new byte[]{0x01};
    }

    public static BluetoothCloseReq getWriteInstance() {
        return new BluetoothCloseReq();
    }
}
