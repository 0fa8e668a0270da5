/*
 * Extends BaseReminderBean with one integer, testDuration, which is read and written without any
 * checks.
 */
package com.example.blesdk.bean.function;

public class HrMonitorBean extends BaseReminderBean {
    private int testDuration;

    public int getTestDuration() {
        return testDuration;
    }

    public void setTestDuration(int testDuration) {
        this.testDuration = testDuration;
    }
}
