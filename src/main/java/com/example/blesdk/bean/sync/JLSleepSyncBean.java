/*
 * Holds one sleep record as a long time value plus an int sleepModel, both stored unchecked.
 */
package com.example.blesdk.bean.sync;

/**
 * JL 睡眠数据同步数据结构
 */
public class JLSleepSyncBean {

    private long time;
    private int sleepModel;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSleepModel() {
        return sleepModel;
    }

    public void setSleepModel(int sleepModel) {
        this.sleepModel = sleepModel;
    }

    @Override
    public String toString() {
        // The log label reads "SleepJLSyncBean", not the class name, so search logs by that text.
        return "SleepJLSyncBean{" +
                "time=" + time +
                ", sleepModel=" + sleepModel +
                '}';
    }
}
