/*
 * Extends BaseReminderBean's inherited fields with a reminder interval in minutes, starting at 30,
 * and a repeat-day array that stays null until set.
 */
package com.example.blesdk.bean.function;

import java.util.Arrays;

/**
 * 喝水闹铃
 */
public class DrinkReminderBean extends BaseReminderBean {

    private int remindDuration = 30;  // 分钟
    private int[] repeatModel; //重复日期

    public int getRemindDuration() {
        return remindDuration;
    }

    public void setRemindDuration(int remindDuration) {
        // Zero or negative intervals are ignored and the previous value is kept, so
        // setRemindDuration(0) on a new bean leaves 30.
        if (remindDuration > 0) this.remindDuration = remindDuration;
    }

    public int[] getRepeatModel() {
        return repeatModel;
    }

    public void setRepeatModel(int[] repeatModel) {
        this.repeatModel = repeatModel;
    }

    /**
     * A null repeatModel prints as "null" through Arrays.toString, so printing an unset bean does
     * not throw.
     */
    @Override
    public String toString() {
        return "DrinkReminderBean{" +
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
