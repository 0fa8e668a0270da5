/*
 * Holds two integers, type and remindValue, each stored unchecked by its own setter.
 */
package com.example.blesdk.bean.function;

public class HrBoActualReminderBean {
    private int type;
    private int remindValue;

    public void setType(int type) {
        this.type = type;
    }

    public void setRemindValue(int remindValue) {
        this.remindValue = remindValue;
    }
}
