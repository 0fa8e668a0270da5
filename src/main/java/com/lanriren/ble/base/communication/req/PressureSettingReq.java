/*
 * Builds automatic stress-measuring requests under one command: a two-byte write with the on flag,
 * or a one-byte read query.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Automatic stress measuring on/off: {@code [02, on ? 1 : 0]}; read: [01]. */
public class PressureSettingReq extends MixtureReq {
    /**
     * Private, so the payload is always one of the two factory forms.
     */
    private PressureSettingReq(byte[] subData) {
        super((byte) Constants.CMD_PRESSURE_SETTING);
        this.subData = subData;
    }

    public static PressureSettingReq getWriteInstance(boolean on) {
        return new PressureSettingReq(new byte[]{0x02, (byte) (on ? 1 : 0)});
    }

    public static PressureSettingReq getReadInstance() {
        return new PressureSettingReq(new byte[]{0x01});
    }
}
