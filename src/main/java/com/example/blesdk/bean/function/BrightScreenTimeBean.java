/*
 * Extends BaseReminderBean with an integer timeSecond and a durationNums string, each stored
 * exactly as its setter receives it.
 */
package com.example.blesdk.bean.function;

public class BrightScreenTimeBean extends BaseReminderBean {
    private int timeSecond;
    private String durationNums;

    public int getTimeSecond() {
        return timeSecond;
    }

    public void setTimeSecond(int timeSecond) {
        this.timeSecond = timeSecond;
    }

    public void setDurationNums(String durationNums) {
        this.durationNums = durationNums;
    }
}
