package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

/** Goals read back: {@code [sub, steps u24, kcal u24, distance u24, sport minutes u16, sleep minutes u16]}. */
public class TargetSettingRsp extends MixtureRsp {
    private int mStep;
    private int mCalorie;
    private int mDistance;
    private int mSport;
    private int mSleep;

    @Override
    protected void readSubData(byte[] data) {
        mStep = ByteUtil.toInt(data, 1, 3);
        mCalorie = ByteUtil.toInt(data, 4, 3);
        mDistance = ByteUtil.toInt(data, 7, 3);
        mSport = ByteUtil.toInt(data, 10, 2);
        mSleep = ByteUtil.toInt(data, 12, 2);
    }

    public int getmStep() {
        return mStep;
    }

    public int getmCalorie() {
        return mCalorie;
    }

    public int getmDistance() {
        return mDistance;
    }

    public int getmSport() {
        return mSport;
    }

    public int getmSleep() {
        return mSleep;
    }
}
