/*
 * Builds a brightness write request: sub-command 02, then the level, of which only the low byte is
 * sent.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class BrightnessSettingsReq extends MixtureReq {
    private BrightnessSettingsReq(int level) {
        super((byte) Constants.CMD_BRIGHTNESS);
        this.subData = new byte[]{0x02, (byte) level};
    }

    public static BrightnessSettingsReq getWriteInstance(int level) {
        return new BrightnessSettingsReq(level);
    }
}
