/*
 * Holds an on/off flag, an int count and a list of hour/minute items. getBreatheTime creates the
 * list when it is null and pads it to at least five default 00:00 items, so readers always get
 * five or more entries. The TimeItem setters keep their old value when given an out-of-range hour
 * or minute.
 */
package com.example.blesdk.bean.function;

import java.util.ArrayList;
import java.util.List;

/**
 * 呼吸闹铃
 */
public class BreatheBean {

    private boolean isOpen;

    private int times;

    List<TimeItem> breatheTime;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    // 补齐到 5 个时间项
    public List<TimeItem> getBreatheTime() {
        // Pads in place, so the list passed to setBreatheTime itself grows. A two-item list gains
        // three new 00:00 TimeItems and ends with five. A list of five or more is returned
        // untouched.
        if (breatheTime == null || breatheTime.size() < 5) {
            if (breatheTime == null) breatheTime = new ArrayList<>(1);
            for (int i = breatheTime.size(); i < 5; i++)
                breatheTime.add(new TimeItem());
        }
        return breatheTime;
    }

    public void setBreatheTime(List<TimeItem> breatheTime) {
        this.breatheTime = breatheTime;
    }

    /**
     * The time list is left out of this text.
     */
    @Override
    public String toString() {
        return "BreatheBean{" +
                "isOpen=" + isOpen +
                ", times=" + times +
                '}';
    }


    public static class TimeItem {
        private int hour = 0;
        private int min = 0;

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            // Only values below 24 are stored; otherwise the old hour stays, so setHour(25) on a
            // new item leaves 0.
            if (hour < 24) this.hour = hour;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            if (min < 60) this.min = min;
        }

        @Override
        public String toString() {
            return "TimeItem{" +
                    "hour=" + hour +
                    ", min=" + min +
                    '}';
        }
    }

}
