/*
 * Immutable daily window that is read from and written to four consecutive bytes at an offset the
 * caller picks, so BpSettingReq and DndReq can embed it inside a larger payload.
 */
package com.lanriren.ble.base.communication.entity;

/** A daily time window; on the wire {@code [startHour, startMinute, endHour, endMinute]}. */
public class StartEndTimeEntity {
    private final int startHour;
    private final int startMinute;
    private final int endHour;
    private final int endMinute;

    public StartEndTimeEntity(int startHour, int startMinute, int endHour, int endMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    /**
     * Masking with 0xFF keeps byte values 128..255 positive; the caller must make sure off + 3 is
     * inside data.
     */
    public static StartEndTimeEntity fromBytes(byte[] data, int off) {
        return new StartEndTimeEntity(data[off] & 0xFF, data[off + 1] & 0xFF, data[off + 2] & 0xFF,
                data[off + 3] & 0xFF);
    }

    /**
     * Only the low byte of each field is stored, so an hour of 256 is written as 0.
     */
    public void write(byte[] data, int off) {
        data[off] = (byte) startHour;
        data[off + 1] = (byte) startMinute;
        data[off + 2] = (byte) endHour;
        data[off + 3] = (byte) endMinute;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }
}
