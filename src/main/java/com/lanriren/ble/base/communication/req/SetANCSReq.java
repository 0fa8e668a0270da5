package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Which app notifications the ring shows: {@code [02, mask lo, mask hi]}, one bit per app kind. */
public class SetANCSReq extends MixtureReq {
    private int mask;

    public SetANCSReq() {
        super((byte) Constants.CMD_ANCS);
    }

    public void setAllOpen() {
        mask = 0xFFFF;
    }

    @Override
    protected byte[] getSubData() {
        return new byte[]{0x02, (byte) mask, (byte) (mask >> 8)};
    }
}
