/*
 * Builds heart-rate setting requests for CMD_HEART_SETTING through static factories over private
 * constructors. A read carries only 0x01. Every write starts with 0x02 and a switch byte. That is
 * followed by either one interval byte, or a start and end hour/minute window that can end with a
 * low-frequency flag.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class HeartRateSettingReq extends MixtureReq {

    private HeartRateSettingReq() {
        super((byte) Constants.CMD_HEART_SETTING);
        this.subData = new byte[]{0x01};
    }

    private HeartRateSettingReq(boolean on, int interval) {
        super((byte) Constants.CMD_HEART_SETTING);
        // Off is encoded as 0x02 rather than 0x00, so a switch byte of 0x00 never appears in these
        // payloads.
        byte onByte = (byte) (on ? 0x01 : 0x02);
        // Only the low 8 bits survive the cast: an interval of 300 goes out as 300 - 256 = 44.
        byte intervalByte = (byte) interval;
        this.subData = new byte[]{0x02, onByte, intervalByte};
    }

    private HeartRateSettingReq(boolean on,int startHour,int startMinute,int endHour,int endMinute) {
        super((byte) Constants.CMD_HEART_SETTING);
        byte onByte = (byte) (on ? 0x01 : 0x02);

        this.subData = new byte[]{0x02, onByte, (byte)startHour, (byte)startMinute,(byte)endHour, (byte)endMinute};

    }

    private HeartRateSettingReq(boolean on, int startHour, int startMinute, int endHour, int endMinute, boolean lowFrequency) {
        super((byte) Constants.CMD_HEART_SETTING);
        byte onByte = (byte) (on ? 0x01 : 0x02);

        // The low-frequency flag uses the same 0x01/0x02 convention as the switch byte and gives a
        // seven-byte payload. For example, on, 8:00 to 22:30 with low frequency yields 02 01 08 00
        // 16 1E 01.
        this.subData = new byte[]{0x02, onByte, (byte) startHour, (byte) startMinute, (byte) endHour, (byte) endMinute, (byte) (lowFrequency ? 0x01 : 0x02)};
    }

    public static HeartRateSettingReq getReadInstance() {
        return new HeartRateSettingReq();
    }

    public static HeartRateSettingReq getWriteInstance(boolean on, int interval) {
        return new HeartRateSettingReq(on, interval);
    }

    public static HeartRateSettingReq getWriteInstance(boolean on,int startHour,int startMinute,int endHour,int endMinute) {
        return new HeartRateSettingReq(on, startHour, startMinute, endHour,endMinute);
    }
    public static HeartRateSettingReq getWriteInstance(boolean on, int startHour, int startMinute, int endHour, int endMinute, boolean lowFrequency) {
        return new HeartRateSettingReq(on, startHour, startMinute, endHour,endMinute,lowFrequency);
    }

}
