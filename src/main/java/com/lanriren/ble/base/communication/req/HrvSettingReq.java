/*
 * Builds HRV setting requests for CMD_HRV_SETTING. A lone 0x01 reads the setting, and 0x02 plus a
 * switch byte writes it, with on as 0x01 and off as 0x00.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class HrvSettingReq extends MixtureReq{

    private HrvSettingReq() {
        super((byte) Constants.CMD_HRV_SETTING);
        this.subData = new byte[]{0x01};
    }

    public HrvSettingReq(boolean on) {
        super((byte) Constants.CMD_HRV_SETTING);
        this.subData = new byte[]{0x02, (byte) (on?0x01:0x00)};
    }

    public HrvSettingReq(boolean on,int interval) {
        super((byte) Constants.CMD_HRV_SETTING);
        // The interval is narrowed to one byte, so values above 255 wrap modulo 256; for example,
        // 300 is sent as 44.
        this.subData = new byte[]{0x02, (byte) (on?0x01:0x00), (byte) interval};
    }

    public static HrvSettingReq getReadInstance() {
        return new HrvSettingReq();
    }

    public static HrvSettingReq getWriteInstance(boolean on) {
        return new HrvSettingReq(on);
    }
}
