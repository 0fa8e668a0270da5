/*
 * Pairs a long time with an integer pressure. Both are stored and returned exactly as the caller
 * gives them.
 */
package com.example.blesdk.bean.sync;

public class PressurePartData {
    private long time;
    private int pressure;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }
}
