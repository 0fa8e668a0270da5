/*
 * Holds one reading: a long timeMills, date and hour strings, and an integer pressure. The fields
 * are set independently, so nothing here keeps date and hour in agreement with timeMills.
 */
package com.example.blesdk.bean.sync;

public class PressureItemBean {
    private long timeMills;
    private String date;
    private String hour;
    private int pressure;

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

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }
}
