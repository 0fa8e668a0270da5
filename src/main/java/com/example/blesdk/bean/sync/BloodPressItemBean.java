/*
 * Holds one reading: a long timeMills, date and hour strings, and two integers, sp and dp. Each
 * field is set on its own, so nothing ties date and hour to timeMills or checks sp against dp.
 */
package com.example.blesdk.bean.sync;

public class BloodPressItemBean {
    private long timeMills;
    private String date;
    private String hour;
    private int sp;
    private int dp;

    public long getTimeMills() {
        return timeMills;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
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
