/*
 * Holds an integer index together with the integers steps, calorie and distance, each stored as
 * given. Nothing here checks that index lies in a range or is unique within a list.
 */
package com.example.blesdk.bean.sync;

public class StepItemBean {
    private int index;
    private int steps;
    private int calorie;
    private int distance;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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
