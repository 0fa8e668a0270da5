/*
 * Holds an on/off switch, a start and an end time of day split into hour and minute fields, and an
 * advance index, shared by the reminder beans that extend it. The time setters ignore out-of-range
 * values instead of throwing. The window therefore stays at its default of 9:00 to 18:00 until
 * valid values are set.
 */
package com.example.blesdk.bean.function;

/**
 * : 提醒bean
 */
public class BaseReminderBean {
    /**
     * 是否打开提醒开关
     */
    private boolean isOpen;
    /**
     * 提醒开始时间（小时）
     */
    private int startHour = 9;
    /**
     * 提醒开始时间（分钟）
     */
    private int startMin = 0;
    /**
     * 提醒结束时间（小时）
     */
    private int endHour = 18;
    /**
     * 提醒结束时间（分钟）
     */
    private int endMin = 0;
    /**
     * 提前量选择的index
     */
    private int advanceIndex;

    public BaseReminderBean() {
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        // A value of 24 or more is ignored and the previous hour is kept; for example,
        // setStartHour(24) leaves the default 9. Only the upper bound is checked, so a negative
        // value is stored.
        if (startHour >= 24) return;
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        if (startMin >= 60) return;
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        if (endHour >= 24) return;
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        if (endMin >= 60) return;
        this.endMin = endMin;
    }

    public int getAdvanceIndex() {
        return advanceIndex;
    }

    public void setAdvanceIndex(int advanceIndex) {
        this.advanceIndex = advanceIndex;
    }

    /**
     * advanceIndex is not included in this string.
     */
    @Override
    public String toString() {
        return "BaseReminderBean{" +
                "isOpen=" + isOpen +
                ", startHour=" + startHour +
                ", startMin=" + startMin +
                ", endHour=" + endHour +
                ", endMin=" + endMin +
                '}';
    }
}
