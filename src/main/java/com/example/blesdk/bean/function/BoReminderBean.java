/*
 * Mutable holder for an on/off flag and a reminder value. isOpen starts false and remindValue
 * starts at 95.
 */
package com.example.blesdk.bean.function;

/**
 * 血氧闹铃
 */
public class BoReminderBean {

    private boolean isOpen;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    private int remindValue = 95;

    public int getRemindValue() {
        return remindValue;
    }

    /**
     * There is no range check, so any int, including a negative one, is stored as given.
     */
    public void setRemindValue(int remindValue) {
        this.remindValue = remindValue;
    }
}
