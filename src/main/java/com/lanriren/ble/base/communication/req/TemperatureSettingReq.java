/*
 * Builds temperature setting requests for CMD_TEMPERATURE_SETTING through static factories. A 0x01
 * payload reads the setting. 0x02 writes it, followed by a switch byte (on 0x01, off 0x00) and, in
 * the second write factory, a caller-given time byte.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class TemperatureSettingReq extends MixtureReq{

    private TemperatureSettingReq() {
        super((byte) Constants.CMD_TEMPERATURE_SETTING);
        this.subData = new byte[]{0x01};
    }

    private TemperatureSettingReq(boolean on) {
        super((byte) Constants.CMD_TEMPERATURE_SETTING);
        this.subData = new byte[]{0x02, (byte) (on?0x01:0x00)};
    }

    private TemperatureSettingReq(boolean on,byte time) {
        super((byte) Constants.CMD_TEMPERATURE_SETTING);
        // The time byte is appended as given, so a write payload is two or three bytes depending
        // on which factory is used.
        this.subData = new byte[]{0x02, (byte) (on?0x01:0x00),time};
    }
    public static TemperatureSettingReq getReadInstance() {
        return new TemperatureSettingReq();
    }

    public static TemperatureSettingReq getWriteInstance(boolean on) {
        return new TemperatureSettingReq(on);
    }

    public static TemperatureSettingReq getWriteInstance(boolean on,byte time) {
        return new TemperatureSettingReq(on,time);
    }
}
