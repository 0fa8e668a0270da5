/*
 * Parses the automatic heart-rate setting after MixtureRsp takes the sub-type. Enable is true only
 * when byte 1 equals 1, so 2 and any other value read as off. Both intervals are unsigned single
 * bytes.
 */
package com.lanriren.ble.base.communication.rsp;

/** {@code [sub, on (1 on, 2 off), interval minutes, start interval]}. */
public class HeartRateSettingRsp extends MixtureRsp {
    private boolean enable;
    private int heartInterval;
    private int startInterval;

    @Override
    protected void readSubData(byte[] data) {
        enable = data[1] == 1;
        heartInterval = data[2] & 0xFF;
        startInterval = data[3] & 0xFF;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getHeartInterval() {
        return heartInterval;
    }

    public int getStartInterval() {
        return startInterval;
    }
}
