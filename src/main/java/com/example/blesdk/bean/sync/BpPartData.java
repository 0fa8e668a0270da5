/*
 * Pairs a long time with two integers, sp and dp, each stored and returned as given with no range
 * check.
 */
package com.example.blesdk.bean.sync;

public class BpPartData {
    private long time;
    private int sp;
    private int dp;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSp() {
        return sp;
    }

    public void setSp(int sp) {
        this.sp = sp;
    }

    public int getDp() {
        return dp;
    }

    public void setDp(int dp) {
        this.dp = dp;
    }
}
