package com.lanriren.ble.base.communication.bigData.bean;

import java.util.List;

/** One page of manual heart-rate readings of day {@code index} (0 = today). */
public class ManualHeartRate {
    private final int index;
    private final List<Item> data;

    public ManualHeartRate(int index, List<Item> data) {
        this.index = index;
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public List<Item> getData() {
        return data;
    }

    /** A reading at minute {@code m} of the day. */
    public static class Item {
        private final int m;
        private final int v;

        public Item(int m, int v) {
            this.m = m;
            this.v = v;
        }

        public int getM() {
            return m;
        }

        public int getV() {
            return v;
        }
    }
}
