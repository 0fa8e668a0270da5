package com.lanriren.ble.base.communication.rsp;

/**
 * Palm-screen reply. The payload echoes the sub-command ({@link #getTelinkType()}); a ring read (0x03) carries
 * {@code [03, enable, left, light, maxLight, allDay ? 2 : 1, sh, sm, eh, em]}.
 */
public class PalmScreenRsp extends BaseRspCmd {
    private int telinkType;

    @Override
    public boolean acceptData(byte[] data) {
        telinkType = data[0] & 0xFF;
        return false;
    }

    public int getTelinkType() {
        return telinkType;
    }
}
