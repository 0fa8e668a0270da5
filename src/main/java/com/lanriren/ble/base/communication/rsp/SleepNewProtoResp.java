package com.lanriren.ble.base.communication.rsp;

import java.util.List;

/** A daytime nap: segments of {@code d} minutes of type {@code t} (coded as a night: 1 deep, 3 awake, 4 REM, other light). */
public class SleepNewProtoResp {
    private final boolean lunchBreak;
    private final List<Segment> list;
    private final long lunchEt;

    public SleepNewProtoResp(boolean lunchBreak, List<Segment> list, long lunchEt) {
        this.lunchBreak = lunchBreak;
        this.list = list;
        this.lunchEt = lunchEt;
    }

    public boolean isLunchBreak() {
        return lunchBreak;
    }

    public List<Segment> getList() {
        return list;
    }

    /** End of the nap, epoch seconds. */
    public long getLunchEt() {
        return lunchEt;
    }

    public static class Segment {
        private final int d;
        private final int t;

        public Segment(int d, int t) {
            this.d = d;
            this.t = t;
        }

        public int getD() {
            return d;
        }

        public int getT() {
            return t;
        }
    }
}
