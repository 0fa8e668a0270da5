/*
 * Pairs one breathTime reading with a long timestamp. Both are plain fields set one at a time,
 * with no checks.
 */
package com.example.blesdk.bean.sync;

public class BreathPartData {
    private int breathTime;
    /**
     * 时间戳
     */
    private long time;

    public int getBreathTime() {
        return breathTime;
    }

    public void setBreathTime(int breathTime) {
        this.breathTime = breathTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
