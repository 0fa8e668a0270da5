/*
 * Holds one night's sleep as a list of timed segments plus a wake time, with each segment's start,
 * end and type kept exactly as given to its constructor.
 */
package com.lanriren.ble.base.bean;

import java.util.List;

/** One night: segments with start/end in epoch seconds; type 1 deep, 3 awake, 4 REM, other light. */
public class SleepDisplay {
    private final List<Segment> list;
    private final long wakeTime;

    public SleepDisplay(List<Segment> list, long wakeTime) {
        // The list is stored as passed, so later changes to the caller's list show through
        // getList.
        this.list = list;
        this.wakeTime = wakeTime;
    }

    public List<Segment> getList() {
        return list;
    }

    public long getWakeTime() {
        return wakeTime;
    }

    public static class Segment {
        private final long sleepStart;
        private final long sleepEnd;
        /**
         * Type codes other than 1, 3 and 4 carry no separate meaning here; readers treat them all
         * as light sleep.
         */
        private final int type;

        public Segment(long sleepStart, long sleepEnd, int type) {
            this.sleepStart = sleepStart;
            this.sleepEnd = sleepEnd;
            this.type = type;
        }

        public long getSleepStart() {
            return sleepStart;
        }

        public long getSleepEnd() {
            return sleepEnd;
        }

        public int getType() {
            return type;
        }
    }
}
