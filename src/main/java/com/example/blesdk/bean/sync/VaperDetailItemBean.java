/*
 * Holds one puff-count entry, with its date and hour as strings and timeMills as a long, all set
 * and read through plain accessors.
 */
package com.example.blesdk.bean.sync;

public class VaperDetailItemBean {

    private String date;
    private String hour;
    private long timeMills;
    private int puffCount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public long getTimeMills() {
        return timeMills;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public int getPuffCount() {
        return puffCount;
    }

    public void setPuffCount(int puffCount) {
        this.puffCount = puffCount;
    }


    @Override
    public String toString() {
        // Ends with a newline, so when a list of these is printed, each entry's text finishes its
        // own line.
        return "timeMills: " + timeMills + " date: " + date + " hour: " + hour + " puffCount: " + puffCount + "\n";
    }
}
