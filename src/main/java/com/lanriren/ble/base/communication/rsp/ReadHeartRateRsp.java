package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.util.Arrays;

/** A day of heart rate, paged: data {@code [day start u32 (epoch s), 288 values, one per 5 minutes]}. */
public class ReadHeartRateRsp extends PagedRsp {
    public static final int SLOTS = 288;
    private byte[] mHeartRateArray;
    private long mUtcTime;

    @Override
    protected void parse(byte[] data) {
        if (data.length < 4) {
            mUtcTime = 0;
            mHeartRateArray = new byte[0];
            return;
        }
        mUtcTime = ByteUtil.toInt(data, 0, 4) & 0xFFFFFFFFL;
        mHeartRateArray = Arrays.copyOfRange(data, 4, Math.min(data.length, 4 + SLOTS));
    }

    public byte[] getmHeartRateArray() {
        return mHeartRateArray;
    }

    public long getmUtcTime() {
        return mUtcTime;
    }
}
