package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.utils.ByteUtil;

/** Blood-pressure readings taken after {@code fromTimeSec} (0 = all): {@code [time u32]}. */
public class ReadPressureReq extends MixtureReq {
    public ReadPressureReq(long fromTimeSec) {
        super((byte) Constants.CMD_BP_HISTORY);
        this.subData = new byte[4];
        ByteUtil.putInt(subData, 0, 4, fromTimeSec);
    }
}
