/*
 * Stores reminder settings and last-cycle data for period tracking and passes them between Android
 * components as a Parcelable. The last period date is split into separate year, month and day
 * ints. No field is checked or derived from another here. writeToParcel and the Parcel constructor
 * handle the eleven fields in one fixed order: isOpen as a single byte, then nine ints, then
 * lastDays as a long last. Any new field must be added at the same position in both.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

public class JLWomenHealthBean implements Parcelable {
    //开启月经提醒记录
    private boolean isOpen = false;
    private int remindHour = 9; //时
    private int remindMin = 0; //分
    private int periodDays = 0; //经期前X天
    private int ovulateDays = 0;  //排卵期前X天
    /**
     * Because year, month and day are separate ints, nothing here rejects a month of 13 or a day
     * of 0. All three are 0 until set.
     */
    private int lastPeriodY; //最近一次经期
    private int lastPeriodM;
    private int lastPeriodD;
    private int periodDuration; //经期持续X天
    private int rangeDuration; //周期持续X天
    /**
     * A long, unlike the other counts, and not computed from the date fields here; whatever the
     * caller sets is what gets parcelled.
     */
    private long lastDays;

    public JLWomenHealthBean() {
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getRemindHour() {
        return remindHour;
    }

    /**
     * No range check is made: setRemindHour(25) stores 25, unlike BreatheBean.TimeItem.setHour,
     * which ignores values of 24 or more.
     */
    public void setRemindHour(int remindHour) {
        this.remindHour = remindHour;
    }

    public int getRemindMin() {
        return remindMin;
    }

    public void setRemindMin(int remindMin) {
        this.remindMin = remindMin;
    }

    public int getPeriodDays() {
        return periodDays;
    }

    public void setPeriodDays(int periodDays) {
        this.periodDays = periodDays;
    }

    public int getOvulateDays() {
        return ovulateDays;
    }

    public void setOvulateDays(int ovulateDays) {
        this.ovulateDays = ovulateDays;
    }

    public int getLastPeriodY() {
        return lastPeriodY;
    }

    public void setLastPeriodY(int lastPeriodY) {
        this.lastPeriodY = lastPeriodY;
    }

    public int getLastPeriodM() {
        return lastPeriodM;
    }

    public void setLastPeriodM(int lastPeriodM) {
        this.lastPeriodM = lastPeriodM;
    }

    public int getLastPeriodD() {
        return lastPeriodD;
    }

    public void setLastPeriodD(int lastPeriodD) {
        this.lastPeriodD = lastPeriodD;
    }

    public int getPeriodDuration() {
        return periodDuration;
    }

    public void setPeriodDuration(int periodDuration) {
        this.periodDuration = periodDuration;
    }

    public int getRangeDuration() {
        return rangeDuration;
    }

    public void setRangeDuration(int rangeDuration) {
        this.rangeDuration = rangeDuration;
    }

    public long getLastDays() {
        return lastDays;
    }

    public void setLastDays(long lastDays) {
        this.lastDays = lastDays;
    }

    /**
     * Reading isOpen as readByte() != 0 means any non-zero byte gives true, while writeToParcel
     * only ever writes 1 or 0.
     */
    protected JLWomenHealthBean(Parcel in) {
        this.isOpen = in.readByte() != 0;
        this.remindHour = in.readInt();
        this.remindMin = in.readInt();
        this.periodDays = in.readInt();
        this.ovulateDays = in.readInt();
        this.lastPeriodY = in.readInt();
        this.lastPeriodM = in.readInt();
        this.lastPeriodD = in.readInt();
        this.periodDuration = in.readInt();
        this.rangeDuration = in.readInt();
        this.lastDays = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isOpen ? 1 : 0));
        dest.writeInt(this.remindHour);
        dest.writeInt(this.remindMin);
        dest.writeInt(this.periodDays);
        dest.writeInt(this.ovulateDays);
        dest.writeInt(this.lastPeriodY);
        dest.writeInt(this.lastPeriodM);
        dest.writeInt(this.lastPeriodD);
        dest.writeInt(this.periodDuration);
        dest.writeInt(this.rangeDuration);
        // This must stay writeLong to match readLong in the constructor. Writing it as an int
        // would make the long read take more bytes than were written.
        dest.writeLong(this.lastDays);
    }

    /**
     * 0 because nothing in the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JLWomenHealthBean> CREATOR = new Creator<JLWomenHealthBean>() {
        @Override
        public JLWomenHealthBean createFromParcel(Parcel source) {
            return new JLWomenHealthBean(source);
        }

        @Override
        public JLWomenHealthBean[] newArray(int size) {
            return new JLWomenHealthBean[size];
        }
    };
}
