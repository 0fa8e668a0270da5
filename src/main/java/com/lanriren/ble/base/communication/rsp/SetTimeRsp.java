package com.lanriren.ble.base.communication.rsp;

/**
 * The ring's answer to a time set: {@code [support bits, state bits]}. Support bit 0 temperature, 1 SpO2, 2 blood
 * pressure, 3 HRV, 4 manual heart rate, 5 watch plate; state bit 0 temperature measuring on, 1 automatic heart rate
 * on, 2 find-phone on.
 */
public class SetTimeRsp extends BaseRspCmd {
    public boolean mSupportTemperature;
    public boolean mSupportBloodOxygen;
    public boolean mSupportBloodPressure;
    public boolean mSupportHrv;
    public boolean mSupportManualHeart;
    public boolean mSupportPlate;
    private final Result result = new Result();

    @Override
    public boolean acceptData(byte[] data) {
        int s = data[0] & 0xFF;
        mSupportTemperature = (s & 1) != 0;
        mSupportBloodOxygen = (s & 2) != 0;
        mSupportBloodPressure = (s & 4) != 0;
        mSupportHrv = (s & 8) != 0;
        mSupportManualHeart = (s & 16) != 0;
        mSupportPlate = (s & 32) != 0;
        int f = data[1] & 0xFF;
        result.enableTempMeasureSwitch = (f & 1) != 0;
        result.enableAutoHeartHeartRateFunction = (f & 2) != 0;
        result.enableFindPhoneFunction = (f & 4) != 0;
        return false;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        public boolean enableTempMeasureSwitch;
        public boolean enableAutoHeartHeartRateFunction;
        public boolean enableFindPhoneFunction;
    }
}
