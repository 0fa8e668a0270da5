package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.utils.ByteUtil;

/** Heart-rate history of the day that starts at {@code startTimeSec}: {@code [time u32]}. */
public class ReadHeartRateReq extends MixtureReq {
    public ReadHeartRateReq(long startTimeSec) {
        super((byte) Constants.CMD_HEART_HISTORY);
        this.subData = new byte[4];
        ByteUtil.putInt(subData, 0, 4, startTimeSec);
    }
}
