/*
 * Builds battery-saving requests under one command byte: a write that carries the on/off flag, or
 * a one-byte read query.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Battery-saving mode on/off: {@code [02, on ? 1 : 0]}; read: [01]. */
public class BatterySavingReq extends MixtureReq {
    /**
     * Private, so the payload is always one of the two factory forms.
     */
    private BatterySavingReq(byte[] subData) {
        super((byte) Constants.CMD_BATTERY_SAVING);
        this.subData = subData;
    }

    public static BatterySavingReq getWriteInstance(boolean open) {
        return new BatterySavingReq(new byte[]{0x02, (byte) (open ? 1 : 0)});
    }

    public static BatterySavingReq getReadInstance() {
        return new BatterySavingReq(new byte[]{0x01});
    }
}
