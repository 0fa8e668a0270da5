/*
 * Holds one reading: a long timeMills, date and hour strings, and an integer hr. Each field is set
 * on its own, so date and hour are not derived from timeMills here.
 */
package com.example.blesdk.bean.sync;

public class HeartRateItemBean {
    private long timeMills;
    private String date;
    private String hour;
    private int hr;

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

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }
}
