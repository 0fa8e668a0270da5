/*
 * Groups an int count with a list of clock entries, each holding a type, an on/off flag and an
 * hour and minute. The count and the list are stored separately, so nothing keeps list.size()
 * equal to count, and the list stays null until set.
 */
package com.example.blesdk.bean.function;

import java.util.List;

/**
 * 祷告时钟
 */
public class PrayerClockBean {

    private int count; //支持数量
    private List<PrayerClockData> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<PrayerClockData> getList() {
        return list;
    }

    public void setList(List<PrayerClockData> list) {
        this.list = list;
    }

    /**
     * Each list entry is printed through its own toString; a null list prints as "null" through
     * string concatenation.
     */
    @Override
    public String toString() {
        return "PrayerClockBean{" +
                "count=" + count +
                ", list=" + list +
                '}';
    }

    public static class PrayerClockData {
        private int clockType;
        private boolean isSwitch;
        private int hour = 0;
        private int minute = 0;

        public int getClockType() {
            return clockType;
        }

        public void setClockType(int clockType) {
            this.clockType = clockType;
        }

        public boolean isSwitch() {
            return isSwitch;
        }

        public void setSwitch(boolean isSwitch) {
            this.isSwitch = isSwitch;
        }

        public int getHour() {
            return hour;
        }

        /**
         * Only values below 24 replace the hour; setHour(24) or setHour(30) leaves the previous
         * value, which is 0 by default.
         */
        public void setHour(int hour) {
            if (hour < 24) this.hour = hour;
        }

        public int getMinute() {
            return minute;
        }

        /**
         * Same rule as setHour, with 60 as the bound.
         */
        public void setMinute(int minute) {
            if (minute < 60) this.minute = minute;
        }

        @Override
        public String toString() {
            return "PrayerClockData{" +
                    "clockType=" + clockType +
                    ", isSwitch=" + isSwitch +
                    ", hour=" + hour +
                    ", minute=" + minute +
                    '}';
        }
    }
}
