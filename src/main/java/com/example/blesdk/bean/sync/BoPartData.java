/*
 * Pairs a long time with one integer, bo. Both are stored and returned exactly as given.
 */
package com.example.blesdk.bean.sync;

public class BoPartData {
    private long time;
    private int bo;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getBo() {
        return bo;
    }

    public void setBo(int bo) {
        this.bo = bo;
    }
}
