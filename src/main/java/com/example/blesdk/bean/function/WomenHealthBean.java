/*
 * A settings holder for the women's health reminder feature that can cross Android process or
 * component boundaries as a Parcelable. Callers fill it through setters, some of which silently
 * ignore values outside their documented range and keep the previous value. Marshalling pairs
 * writeToParcel with the Parcel constructor, which CREATOR invokes, so both must read and write
 * the same fields in the same order and with the same widths.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

public class WomenHealthBean implements Parcelable {
    /**
     * Has no setter check and defaults to 0; the class itself gives no meaning to particular
     * values.
     */
    private int type = 0;
    /**
     * 功能打开
     */
    private boolean isOpen = false;
    /**
     * 一个周期的天数 default 25天   [15 - 60]
     */
    private int rangeDays = 25;
    /**
     * 平均月经的天数 default 5天 [3 - 15]
     */
    private int mensDays = 5;
    /**
     * 上一次月经的日期
     */
    private long lastDays;
    /**
     * 月经开始的提醒 default open
     */
    private boolean mensOpen = true;
    /**
     * 排卵期开始的提醒 default open
     */
    private boolean ovulOpen = true;
    /**
     * 排卵期几天的提醒 default open
     */
    private boolean ovulHighOpen = true;
    /**
     * 排卵期结束的提醒 default open
     */
    private boolean ovulOverOpen = true;
    /**
     * 提醒配置 Hour [0 - 23]
     */
    private int remindHour = 9;
    /**
     * 提醒配置 min [0 - 59]
     */
    private int remindMin = 0;

    /**
     * Leaves every field at its declared default: rangeDays 25, mensDays 5, lastDays 0, all four
     * reminder flags on, the main switch off, and the reminder time 9:00.
     */
    public WomenHealthBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: int, byte, int, int, long, four
     * bytes, int, int. Adding or reordering a field on one side only shifts every later read.
     * Values are assigned directly, so the setters' range checks are not applied here.
     */
    protected WomenHealthBean(Parcel in) {
        type = in.readInt();
        isOpen = in.readByte() != 0;
        rangeDays = in.readInt();
        mensDays = in.readInt();
        lastDays = in.readLong();
        mensOpen = in.readByte() != 0;
        ovulOpen = in.readByte() != 0;
        ovulHighOpen = in.readByte() != 0;
        ovulOverOpen = in.readByte() != 0;
        remindHour = in.readInt();
        remindMin = in.readInt();
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getRangeDays() {
        return rangeDays;
    }

    public void setRangeDays(int rangeDays) {
        // Accepts only 15 to 60 inclusive. For example, 61 or 14 returns without change, so a
        // caller cannot tell from this call whether the value was stored.
        if (rangeDays > 60 || rangeDays < 15) return;
        this.rangeDays = rangeDays;
    }

    public int getMensDays() {
        return mensDays;
    }

    public void setMensDays(int mensDays) {
        // Accepts only 3 to 15 inclusive; anything else keeps the current value, which is 5 on a
        // fresh instance.
        if (mensDays < 3 || mensDays > 15) return;
        this.mensDays = mensDays;
    }

    public long getLastDays() {
        return lastDays;
    }

    public void setLastDays(long lastDays) {
        // Stored as a raw long with no validation, so 0 stays the value until a caller sets one.
        this.lastDays = lastDays;
    }

    public int getRemindHour() {
        return remindHour;
    }

    public void setRemindHour(int remindHour) {
        // Only values above 23 are dropped; for example, 24 leaves the hour at its current value.
        if (remindHour > 23) return;
        this.remindHour = remindHour;
    }

    public int getRemindMin() {
        return remindMin;
    }

    public void setRemindMin(int remindMin) {
        // Only values above 59 are dropped, leaving the minute unchanged.
        if (remindMin > 59) return;
        this.remindMin = remindMin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isMensOpen() {
        return mensOpen;
    }

    public void setMensOpen(boolean mensOpen) {
        this.mensOpen = mensOpen;
    }

    public boolean isOvulOpen() {
        return ovulOpen;
    }

    public void setOvulOpen(boolean ovulOpen) {
        this.ovulOpen = ovulOpen;
    }

    public boolean isOvulHighOpen() {
        return ovulHighOpen;
    }

    public void setOvulHighOpen(boolean ovulHighOpen) {
        this.ovulHighOpen = ovulHighOpen;
    }

    public boolean isOvulOverOpen() {
        return ovulOverOpen;
    }

    public void setOvulOverOpen(boolean ovulOverOpen) {
        this.ovulOverOpen = ovulOverOpen;
    }

    @Override
    public String toString() {
        // Lists every field, including type, for logging; it has no part in parceling.
        return "WomenHealthBean{" +
                "type=" + type +
                ", isOpen=" + isOpen +
                ", rangeDays=" + rangeDays +
                ", mensDays=" + mensDays +
                ", lastDays=" + lastDays +
                ", mensOpen=" + mensOpen +
                ", ovulOpen=" + ovulOpen +
                ", ovulHighOpen=" + ovulHighOpen +
                ", ovulOverOpen=" + ovulOverOpen +
                ", remindHour=" + remindHour +
                ", remindMin=" + remindMin +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each (1 or 0) and are read back as "not 0". The write order
        // here defines the wire layout the Parcel constructor must mirror.
        dest.writeInt(type);
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeInt(rangeDays);
        dest.writeInt(mensDays);
        dest.writeLong(lastDays);
        dest.writeByte((byte) (mensOpen ? 1 : 0));
        dest.writeByte((byte) (ovulOpen ? 1 : 0));
        dest.writeByte((byte) (ovulHighOpen ? 1 : 0));
        dest.writeByte((byte) (ovulOverOpen ? 1 : 0));
        dest.writeInt(remindHour);
        dest.writeInt(remindMin);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only primitive values and no file descriptors.
        return 0;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild this type from a Parcel;
     * renaming it breaks unmarshalling.
     */
    public static final Creator<WomenHealthBean> CREATOR = new Creator<WomenHealthBean>() {
        @Override
        public WomenHealthBean createFromParcel(Parcel in) {
            return new WomenHealthBean(in);
        }

        @Override
        public WomenHealthBean[] newArray(int size) {
            return new WomenHealthBean[size];
        }
    };
}
