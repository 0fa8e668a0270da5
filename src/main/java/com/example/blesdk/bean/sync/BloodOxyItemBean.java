/*
 * Holds one reading: a long timeMills, date and hour strings, and an integer bloodOxy. The three
 * time fields are set separately, so nothing here keeps date and hour in agreement with timeMills.
 */
package com.example.blesdk.bean.sync;

public class BloodOxyItemBean {
    private long timeMills;
    private String date;
    private String hour;
    private int bloodOxy;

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

    public int getBloodOxy() {
        return bloodOxy;
    }

    public void setBloodOxy(int bloodOxy) {
        this.bloodOxy = bloodOxy;
    }
}
