/*
 * Parses the touch-control reply after the sub-type: byte 1 (side) is skipped, byte 2 gives the
 * app type and byte 3 the strength, both unsigned.
 */
package com.lanriren.ble.base.communication.rsp;

/** {@code [sub, side, appType, strength]}. */
public class TouchControlResp extends MixtureRsp {
    private int appType;
    private int strength;

    @Override
    protected void readSubData(byte[] data) {
        appType = data[2] & 0xFF;
        strength = data[3] & 0xFF;
    }

    public int getAppType() {
        return appType;
    }

    public int getStrength() {
        return strength;
    }
}
