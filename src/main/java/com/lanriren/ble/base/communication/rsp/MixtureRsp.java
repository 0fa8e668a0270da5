package com.lanriren.ble.base.communication.rsp;

/** A single-frame reply whose payload leads with the echoed sub-command. */
public abstract class MixtureRsp extends BaseRspCmd {
    protected int subType;

    @Override
    public boolean acceptData(byte[] data) {
        subType = data[0] & 0xFF;
        readSubData(data);
        return false;
    }

    protected abstract void readSubData(byte[] data);
}
