package com.lanriren.ble.base.communication.rsp;

/** A day of HRV samples, same form as PressureRsp. */
public class HRVRsp extends PressureRsp {
    public byte[] getHrvArray() {
        return getPressureArray();
    }
}
