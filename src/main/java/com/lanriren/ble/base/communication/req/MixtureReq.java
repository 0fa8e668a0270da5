package com.lanriren.ble.base.communication.req;

/** A request whose payload subclasses fill in after construction. */
public class MixtureReq extends BaseReqCmd {
    protected byte[] subData;

    protected MixtureReq(byte key) {
        super(key);
    }

    @Override
    protected byte[] getSubData() {
        return subData;
    }
}
