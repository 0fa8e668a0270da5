/*
 * Pairs a long time with a float temp. Both are stored and returned as given, with no checks.
 */
package com.example.blesdk.bean.sync;

public class TempPartData {
    private long time;
    private float temp;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }
}
