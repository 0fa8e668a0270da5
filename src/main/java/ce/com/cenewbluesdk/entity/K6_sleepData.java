/*
 * Parses a sleep frame into sessions, each a SleepBlock holding its stage starts in order. parse
 * reads everything in sequence from one ByteReader and turns each device time into epoch
 * milliseconds through TimeUtil.s2CForDev. It calls sum once per block, after all of that block's
 * stages are read, so the per-type minutes and the detail string are complete before the block is
 * stored. Stage durations are never stored in the frame; every total comes from the gaps between
 * consecutive stage times and the session end.
 */
package ce.com.cenewbluesdk.entity;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sleep sessions of one sleep frame. Payload: [session count], then per session
 * [start t4][end t4][stage count] and its stages [t4][type1]; type 0 awake, 1 light, 2 deep.
 * Each stage lasts until the next one, the last until the session's end.
 */
public class K6_sleepData implements Serializable {
    public static final int AWAKE = 0, LIGHT = 1, DEEP = 2;

    private final List<SleepBlock> k6SleepData = new ArrayList<>();

    public static K6_sleepData parse(byte[] b) {
        K6_sleepData data = new K6_sleepData();
        ByteReader in = new ByteReader(b);
        // The count byte limits the loop, so an empty frame body with a zero count yields an empty
        // list.
        int sessions = in.readInt(1);
        for (int i = 0; i < sessions; i++) {
            long start = TimeUtil.s2CForDev(in.readInt(4), true).getTimeInMillis();
            long end = TimeUtil.s2CForDev(in.readInt(4), true).getTimeInMillis();
            SleepBlock block = new SleepBlock(start, end);
            int stages = in.readInt(1);
            for (int s = 0; s < stages; s++) {
                long t = TimeUtil.s2CForDev(in.readInt(4), true).getTimeInMillis();
                // The time is read before the type, which matches the stage layout [t4][type1].
                block.k6_sleeps.add(new SleepStage(in.readInt(1), t));
            }
            // This must run after the inner loop, because each stage's length needs the next
            // stage's start time.
            block.sum();
            data.k6SleepData.add(block);
        }
        return data;
    }

    public List<SleepBlock> getK6SleepData() {
        return k6SleepData;
    }

    /** One session, with its minutes per stage type. */
    public static class SleepBlock implements Serializable {
        private final long startTime;
        private final long endTime;
        private int deepTime, lightTime, movementTime;
        private final StringBuilder detail = new StringBuilder();
        private final List<SleepStage> k6_sleeps = new ArrayList<>();

        SleepBlock(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * sum is called once per block; a second call would add every minute again to the totals
         * and the detail.
         */
        private void sum() {
            for (int i = 0; i < k6_sleeps.size(); i++) {
                SleepStage s = k6_sleeps.get(i);
                // The last stage runs until the session end. For example, light at 23:00, deep at
                // 23:30 and end at 00:15 give light 30 minutes and deep 45 minutes.
                long until = i + 1 < k6_sleeps.size() ? k6_sleeps.get(i + 1).sleepTime : endTime;
                // Integer division drops partial minutes, so 89 seconds count as 1. The max keeps
                // an out-of-order time from giving a negative length.
                int min = (int) Math.max(0, (until - s.sleepTime) / 60000L);
                if (s.sleepType == DEEP) deepTime += min;
                else if (s.sleepType == LIGHT) lightTime += min;
                else movementTime += min;
                // The example above gives the string "1:30,2:45". The comma is added only before
                // the second and later entries.
                detail.append(detail.length() > 0 ? "," : "").append(s.sleepType).append(':').append(min);
            }
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        /** Minutes asleep: deep plus light. */
        public int getSleepTime() {
            return deepTime + lightTime;
        }

        public int getDeepTime() {
            return deepTime;
        }

        public int getLightTime() {
            return lightTime;
        }

        public int getMovementTime() {
            return movementTime;
        }

        public List<SleepStage> getK6_sleeps() {
            return k6_sleeps;
        }

        /** The stages in order as "type:minutes", comma-separated. */
        public String getSleepDetail() {
            return detail.toString();
        }
    }

    /** A stage start: its type and time (ms). */
    public static class SleepStage implements Serializable {
        private final int sleepType;
        private final long sleepTime;

        SleepStage(int sleepType, long sleepTime) {
            this.sleepType = sleepType;
            this.sleepTime = sleepTime;
        }

        public int getSleepType() {
            return sleepType;
        }

        public long getSleepTime() {
            return sleepTime;
        }
    }
}
