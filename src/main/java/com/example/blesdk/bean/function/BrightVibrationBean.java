/*
 * Holds two integers, level and count, each with a plain getter and a setter that stores any value
 * unchecked.
 */
package com.example.blesdk.bean.function;

public class BrightVibrationBean {
    private int level;
    private int count;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
