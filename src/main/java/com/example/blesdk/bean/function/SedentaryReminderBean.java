/*
 * Adds to BaseReminderBean's inherited fields a reminder interval in minutes, starting at 30, and
 * a repeat-day array that stays null until set. It matches DrinkReminderBean field for field.
 */
package com.example.blesdk.bean.function;

import java.util.Arrays;

/**
 * 久坐闹铃
 */
public class SedentaryReminderBean extends BaseReminderBean {

    private int remindDuration = 30;  // 分钟
    private int[] repeatModel; //重复日期

    public int getRemindDuration() {
        return remindDuration;
    }

    /**
     * Zero and negative values are rejected by keeping the old value, so setRemindDuration(-5) on
     * a new instance leaves 30.
     */
    public void setRemindDuration(int remindDuration) {
        if (remindDuration > 0) this.remindDuration = remindDuration;
    }

    public int[] getRepeatModel() {
        return repeatModel;
    }

    public void setRepeatModel(int[] repeatModel) {
        this.repeatModel = repeatModel;
    }

    @Override
    public String toString() {
        return "SedentaryReminderBean{" +
                "isOpen=" + isOpen() +
                "startHour=" + getStartHour() +
                "startMin=" + getStartMin() +
                "endHour=" + getEndHour() +
                "endMin=" + getEndMin() +
                "remindDuration=" + remindDuration +
                ", repeatModel=" + Arrays.toString(repeatModel) +
                '}';
    }
}
