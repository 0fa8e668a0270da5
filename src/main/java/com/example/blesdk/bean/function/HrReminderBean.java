/*
 * Holds an on/off flag and two int thresholds. The constructor sets the thresholds to 160 and 255,
 * and the setters store any int unchecked. isOpen starts false.
 */
package com.example.blesdk.bean.function;

/**
 * 心率预警
 */
public class HrReminderBean {

    private boolean isOpen;

    private int remindValue; //提醒值
    private int underValue;  //低于值

    /**
     * Every instance created with new starts from these two values.
     */
    public HrReminderBean() {
        remindValue = 160;
        underValue = 255;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getRemindValue() {
        return remindValue;
    }

    public void setRemindValue(int remindValue) {
        this.remindValue = remindValue;
    }

    public int getUnderValue() {
        return underValue;
    }

    public void setUnderValue(int underValue) {
        this.underValue = underValue;
    }
}
