package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/**
 * Time format and units {@code [02, is24 ? 0 : 1, unit]}, or with the user profile
 * {@code [03, is24 ? 0 : 1, metric ? 0 : 1, gender, age, height, weight, sbp, dbp, rateWarn, startTimeOpen]}.
 */
public class TimeFormatReq extends MixtureReq {
    private TimeFormatReq(byte[] subData) {
        super((byte) Constants.CMD_TIME_FORMAT);
        this.subData = subData;
    }

    public static TimeFormatReq getWriteInstance(boolean is24h, byte unit) {
        return new TimeFormatReq(new byte[]{0x02, (byte) (is24h ? 0 : 1), unit});
    }

    public static TimeFormatReq getWriteInstance(boolean is24, boolean metric, int gender, int age, int height,
                                                 int weight, int sbp, int dbp, int rateWarn, int startTimeOpen) {
        return new TimeFormatReq(new byte[]{0x03, (byte) (is24 ? 0 : 1), (byte) (metric ? 0 : 1), (byte) gender,
                (byte) age, (byte) height, (byte) weight, (byte) sbp, (byte) dbp, (byte) rateWarn,
                (byte) startTimeOpen});
    }
}
