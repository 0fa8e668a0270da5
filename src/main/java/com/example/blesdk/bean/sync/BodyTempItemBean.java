/*
 * Holds one reading: a long timeMills, date and hour strings, and a float temp. The fields are set
 * independently, so nothing here derives date or hour from timeMills.
 */
package com.example.blesdk.bean.sync;

public class BodyTempItemBean {
    private long timeMills;
    private String date;
    private String hour;
    private float temp;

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

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }
}
