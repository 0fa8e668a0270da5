/*
 * One breathe record: a long millisecond time value plus an int length, both set without
 * validation. toString prints both for logging.
 */
package com.example.blesdk.bean.sync;

public class BreatheItemBean {
    /**
     * 日常表示时间
     */
    private long timeMills;
    /**
     * Plain int with no range check; the unit is not fixed by this class.
     */
    private int timeLen;

    public long getTimeMills() {
        return timeMills;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    @Override
    public String toString() {
        return "BreatheItemBean{" +
                "timeMIlls=" + timeMills +
                ", timeLen=" + timeLen +
                '}';
    }
}
