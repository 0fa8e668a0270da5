/*
 * Wraps a single int mode code that is 0 until set, stored without validation and printed by
 * toString.
 */
package com.example.blesdk.bean.function;

/**
 * 闹铃方式
 */
public class ReminderModeBean {

    private int reminderMode;

    public int getReminderMode() {
        return reminderMode;
    }

    public void setReminderMode(int reminderMode) {
        this.reminderMode = reminderMode;
    }

    @Override
    public String toString() {
        return "ReminderModeBean{" +
                "reminderMode=" + reminderMode +
                '}';
    }
}
