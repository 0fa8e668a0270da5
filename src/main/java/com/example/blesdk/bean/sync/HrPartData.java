/*
 * Pairs a long time with one integer, hr. Both are stored and returned exactly as given.
 */
package com.example.blesdk.bean.sync;

public class HrPartData {
    private long time;
    private int hr;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }
}
