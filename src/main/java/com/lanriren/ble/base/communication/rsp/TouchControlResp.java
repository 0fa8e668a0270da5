package com.lanriren.ble.base.communication.rsp;

/** {@code [sub, side, appType, strength]}. */
public class TouchControlResp extends MixtureRsp {
    private int side;
    private int appType;
    private int strength;

    @Override
    protected void readSubData(byte[] data) {
        side = data[1] & 0xFF;
        appType = data[2] & 0xFF;
        strength = data[3] & 0xFF;
    }

    public int getSide() {
        return side;
    }

    public int getAppType() {
        return appType;
    }

    public int getStrength() {
        return strength;
    }
}
