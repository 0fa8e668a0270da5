package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

/** Workout state from the ring: {@code [status, time u32 (epoch s)]}. */
public class AppSportRsp extends BaseRspCmd {
    private int gpsStatus;
    private long timeStamp;

    @Override
    public boolean acceptData(byte[] data) {
        gpsStatus = data[0] & 0xFF;
        timeStamp = ByteUtil.toInt(data, 1, 4) & 0xFFFFFFFFL;
        return false;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
