package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

/** Goals read back: {@code [sub, steps u24, kcal u24, distance u24, sport minutes u16, sleep minutes u16]}. */
public class TargetSettingRsp extends MixtureRsp {
    private int mSport;

    @Override
    protected void readSubData(byte[] data) {
        mSport = ByteUtil.toInt(data, 10, 2);
    }

    public int getmSport() {
        return mSport;
    }
}
