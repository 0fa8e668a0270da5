package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Tasbih counts of one day {@code [01, dayOffset]}, or a reset {@code [02, reset ? 1 : 0]}. */
public class MuslimReq extends MixtureReq {
    public MuslimReq(byte dayOffset) {
        super((byte) Constants.CMD_MUSLIM);
        this.subData = new byte[]{0x01, dayOffset};
    }

    private MuslimReq(boolean reset) {
        super((byte) Constants.CMD_MUSLIM);
        this.subData = new byte[]{0x02, (byte) (reset ? 1 : 0)};
    }

    public static MuslimReq getWriteInstance(boolean reset) {
        return new MuslimReq(reset);
    }
}
