/*
 * Holds one step record: a long time, date and hour strings, and the integers steps, calorie and
 * distance. Every field has a plain getter and setter, so each value is stored as given, and the
 * date and hour strings are not derived from time here.
 */
package com.example.blesdk.bean.sync;

public class JLStepSyncBean {
    private long time;
    private String date;
    private String hour;
    private int steps;
    private int calorie;
    private int distance;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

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

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
