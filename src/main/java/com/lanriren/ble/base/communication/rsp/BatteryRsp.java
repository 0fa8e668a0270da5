/*
 * Reads a single-frame battery reply: the level is taken unsigned (0..255), and charging is true
 * only when the second byte is exactly 1.
 */
package com.lanriren.ble.base.communication.rsp;

/** {@code [level %, charging]}. */
public class BatteryRsp extends BaseRspCmd {
    private int batteryValue;
    private boolean charging;

    @Override
    public boolean acceptData(byte[] data) {
        batteryValue = data[0] & 0xFF;
        charging = data[1] == 1;
        return false;
    }

    public int getBatteryValue() {
        return batteryValue;
    }

    public boolean isCharging() {
        return charging;
    }
}
