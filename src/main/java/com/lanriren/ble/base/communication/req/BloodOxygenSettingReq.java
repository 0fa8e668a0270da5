/*
 * Builds spO2 setting requests for CMD_SPO2_SETTING, and the static factories are the only way to
 * create them because every constructor is private. A lone 0x01 payload reads the setting. 0x02
 * writes it, followed by a switch byte and, for the second write factory, a time byte.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class BloodOxygenSettingReq extends MixtureReq{

    private BloodOxygenSettingReq() {
        super((byte) Constants.CMD_SPO2_SETTING);
        this.subData = new byte[]{0x01};
    }

    private BloodOxygenSettingReq(boolean on) {
        super((byte) Constants.CMD_SPO2_SETTING);
        // On is sent as 0x01 and off as 0x00, unlike HeartRateSettingReq, which sends 0x02 for
        // off.
        this.subData = new byte[]{0x02, (byte) (on?0x01:0x00)};
    }

    private BloodOxygenSettingReq(boolean on,byte time) {
        super((byte) Constants.CMD_SPO2_SETTING);
        // The time byte is appended as given, so a write payload is two or three bytes depending
        // on the factory used.
        this.subData = new byte[]{0x02, (byte) (on?0x01:0x00),time};
    }
    public static BloodOxygenSettingReq getReadInstance() {
        return new BloodOxygenSettingReq();
    }

    public static BloodOxygenSettingReq getWriteInstance(boolean on) {
        return new BloodOxygenSettingReq(on);
    }

    public static BloodOxygenSettingReq getWriteInstance(boolean on,byte time) {
        return new BloodOxygenSettingReq(on,time);
    }
}
