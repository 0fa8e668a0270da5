/*
 * Holds two integers, len and sleepType. Its plain accessors store any value unchanged, including
 * zero or a negative number.
 */
package com.example.blesdk.bean.sync;

public class SleepItemBean {
    private int len;
    private int sleepType;

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }
}
