/*
 * Turns the joined paged data into per-slot step records. Byte 0 is the count, followed by
 * eight-byte records of 1 + 2 + 2 + 3 bytes. Each complete reply swaps in a new list.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Step details, paged: data {@code [count, (slot, steps u16, distance m u16, calories cal u24) × count]}, slot = the
 * 15-minute slot of the day (0..95).
 */
public class ReadDetailSportDataRsp extends PagedRsp {
    private List<Item> bleStepDetailses = new ArrayList<>();

    @Override
    protected void parse(byte[] data) {
        List<Item> list = new ArrayList<>();
        // Zero-length data gives count 0 and an empty list.
        int count = data.length > 0 ? data[0] & 0xFF : 0;
        // Because the parent pads the data to whole chunks, the count alone could overrun, so each
        // record must also fit. For example, count 3 in 24 bytes reads offsets 1 and 9, but 17 + 8
        // = 25 exceeds 24, so only 2 items result.
        for (int i = 0, off = 1; i < count && off + 8 <= data.length; i++, off += 8) {
            // Within a record: slot at +0, steps at +1 (2 bytes), distance at +3 (2 bytes),
            // calories at +5 (3 bytes).
            list.add(new Item(data[off] & 0xFF, ByteUtil.toInt(data, off + 1, 2), ByteUtil.toInt(data, off + 3, 2),
                    ByteUtil.toInt(data, off + 5, 3)));
        }
        bleStepDetailses = list;
    }

    public List<Item> getBleStepDetailses() {
        return bleStepDetailses;
    }

    public static class Item {
        private final int timeIndex;
        private final int walkSteps;
        private final int distance;
        private final int calorie;

        public Item(int timeIndex, int walkSteps, int distance, int calorie) {
            this.timeIndex = timeIndex;
            this.walkSteps = walkSteps;
            this.distance = distance;
            this.calorie = calorie;
        }

        public int getTimeIndex() {
            return timeIndex;
        }

        public int getWalkSteps() {
            return walkSteps;
        }

        public int getDistance() {
            return distance;
        }

        public int getCalorie() {
            return calorie;
        }
    }
}
