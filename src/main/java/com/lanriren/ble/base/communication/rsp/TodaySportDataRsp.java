/*
 * Parses today's totals from one frame. Five fields sit back to back at offsets 0, 3, 6, 9 and 12,
 * with widths 3, 3, 3, 3 and 2, filling the 14-byte payload. Callers must handle a null total when
 * the ring reports nothing.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

/**
 * Today's totals {@code [steps u24, running steps u24, kcal u24, distance m u24, active seconds u16]}; an all-zero
 * payload means the ring has nothing for today and gives a null total.
 */
public class TodaySportDataRsp extends BaseRspCmd {
    private SportTotal sportTotal;

    @Override
    public boolean acceptData(byte[] data) {
        // The flag stays true only if every byte is zero. A single non-zero byte anywhere, even in
        // active seconds alone, yields a SportTotal. A zero-length payload also leaves the flag
        // true and gives null.
        boolean empty = true;
        for (byte b : data) {
            empty &= b == 0;
        }
        // The three-byte fields can hold up to 16777215, and active seconds up to 65535.
        sportTotal = empty ? null : new SportTotal(ByteUtil.toInt(data, 0, 3), ByteUtil.toInt(data, 3, 3),
                ByteUtil.toInt(data, 6, 3), ByteUtil.toInt(data, 9, 3), ByteUtil.toInt(data, 12, 2));
        return false;
    }

    public SportTotal getSportTotal() {
        return sportTotal;
    }

    public static class SportTotal {
        private final int totalSteps;
        private final int runningSteps;
        private final int calorie;
        private final int walkDistance;
        private final int sportDuration;

        public SportTotal(int totalSteps, int runningSteps, int calorie, int walkDistance, int sportDuration) {
            this.totalSteps = totalSteps;
            this.runningSteps = runningSteps;
            this.calorie = calorie;
            this.walkDistance = walkDistance;
            this.sportDuration = sportDuration;
        }

        public int getTotalSteps() {
            return totalSteps;
        }

        public int getRunningSteps() {
            return runningSteps;
        }

        public int getCalorie() {
            return calorie;
        }

        public int getWalkDistance() {
            return walkDistance;
        }

        public int getSportDuration() {
            return sportDuration;
        }
    }
}
