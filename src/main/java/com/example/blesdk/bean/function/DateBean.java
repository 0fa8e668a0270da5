/*
 * Holds a date and time as six separate integers, year through second, each with a getter and a
 * setter that store values unchecked.
 */
package com.example.blesdk.bean.function;

public class DateBean {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int second;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    /**
     * Stored with no range check, so an out-of-range month such as 13 is kept exactly as given.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
