package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.util.Arrays;

/**
 * A day's samples, paged (see PagedRsp): data {@code [range minutes, day start u32 (epoch s), count, value × count]}.
 */
public class PressureRsp extends PagedRsp {
    private byte[] pressureArray;
    private int range;
    private Today today;

    @Override
    protected void parse(byte[] data) {
        if (data.length < 6) {
            pressureArray = new byte[0];
            range = 0;
            today = null;
            return;
        }
        range = data[0] & 0xFF;
        today = new Today(ByteUtil.toInt(data, 1, 4) & 0xFFFFFFFFL);
        int count = Math.min(data[5] & 0xFF, data.length - 6);
        pressureArray = Arrays.copyOfRange(data, 6, 6 + count);
    }

    public byte[] getPressureArray() {
        return pressureArray;
    }

    public int getRange() {
        return range;
    }

    public Today getToday() {
        return today;
    }

    /** The day the samples belong to. */
    public static class Today {
        private final long zeroTime;

        public Today(long zeroTime) {
            this.zeroTime = zeroTime;
        }

        /** Start of the day, epoch seconds. */
        public long getZeroTime() {
            return zeroTime;
        }
    }
}
