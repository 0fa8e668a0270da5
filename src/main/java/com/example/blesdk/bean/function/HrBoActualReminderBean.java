package com.example.blesdk.bean.function;

public class HrBoActualReminderBean {
    private int type;
    private int remindValue;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRemindValue() {
        return remindValue;
    }

    public void setRemindValue(int remindValue) {
        this.remindValue = remindValue;
    }
}
