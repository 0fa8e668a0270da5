package com.lanriren.ble.base.communication.entity;

import com.lanriren.ble.base.communication.utils.ByteUtil;

/**
 * An alarm (or drink reminder) slot. On the wire: {@code [index, enable, hour BCD, minute BCD, 7 day bytes]}, day
 * byte d = bit d of the week mask (bit 0 = Monday).
 */
public class AlarmEntity {
    private final int alarmIndex;
    private final int enable;
    private final int hour;
    private final int minute;
    private final int weekMask;

    public AlarmEntity(int alarmIndex, int enable, int hour, int minute, byte weekMask) {
        this.alarmIndex = alarmIndex;
        this.enable = enable;
        this.hour = hour;
        this.minute = minute;
        this.weekMask = weekMask & 0xFF;
    }

    /** Parses the wire form; at least 11 bytes. */
    public static AlarmEntity fromBytes(byte[] data) {
        int mask = 0;
        for (int d = 0; d < 7; d++) {
            mask |= (data[4 + d] & 1) << d;
        }
        return new AlarmEntity(data[0] & 0xFF, data[1] & 0xFF, ByteUtil.fromBcd(data[2]), ByteUtil.fromBcd(data[3]),
                (byte) mask);
    }

    /** The wire form. */
    public byte[] toBytes() {
        byte[] b = new byte[11];
        b[0] = (byte) alarmIndex;
        b[1] = (byte) enable;
        b[2] = ByteUtil.toBcd(hour);
        b[3] = ByteUtil.toBcd(minute);
        for (int d = 0; d < 7; d++) {
            b[4 + d] = (byte) ((weekMask >> d) & 1);
        }
        return b;
    }

    public int getAlarmIndex() {
        return alarmIndex;
    }

    public int getEnable() {
        return enable;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getWeekMask() {
        return weekMask;
    }
}
