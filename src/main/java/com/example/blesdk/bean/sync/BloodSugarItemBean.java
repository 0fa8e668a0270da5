/*
 * Holds one reading: a long timeMills, date and hour strings, and a float sugar. The fields are
 * set independently, so date and hour are not derived from timeMills here.
 */
package com.example.blesdk.bean.sync;

public class BloodSugarItemBean {
    private long timeMills;
    private String date;
    private String hour;
    private float sugar;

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

    public float getSugar() {
        return sugar;
    }

    public void setSugar(float sugar) {
        this.sugar = sugar;
    }
}
