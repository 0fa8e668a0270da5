package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** HRV history of one day (0 = today). */
public class HRVReq extends MixtureReq {
    public HRVReq(byte dayOffset) {
        super((byte) Constants.CMD_HRV_HISTORY);
        this.subData = new byte[]{dayOffset};
    }
}
