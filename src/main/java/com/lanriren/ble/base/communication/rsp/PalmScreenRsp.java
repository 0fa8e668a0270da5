package com.lanriren.ble.base.communication.rsp;

/**
 * Palm-screen reply. The payload echoes the sub-command ({@link #getTelinkType()}); a ring read (0x03) carries
 * {@code [03, enable, left, light, maxLight, allDay ? 2 : 1, sh, sm, eh, em]}.
 */
public class PalmScreenRsp extends BaseRspCmd {
    private int telinkType;
    private boolean enable;
    private boolean left;
    private int light;
    private int maxLight;

    @Override
    public boolean acceptData(byte[] data) {
        telinkType = data[0] & 0xFF;
        if (telinkType == 0x03 || telinkType == 0x01) {
            enable = data[1] == 1;
            left = data[2] == 1;
            light = data[3] & 0xFF;
            maxLight = data[4] & 0xFF;
        }
        return false;
    }

    public int getTelinkType() {
        return telinkType;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isLeft() {
        return left;
    }

    public int getLight() {
        return light;
    }

    public int getMaxLight() {
        return maxLight;
    }
}
