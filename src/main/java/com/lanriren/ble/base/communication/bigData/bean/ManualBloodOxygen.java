package com.lanriren.ble.base.communication.bigData.bean;

import java.util.List;

/** One page of manual SpO2 readings of day {@code index} (0 = today). */
public class ManualBloodOxygen {
    private final int index;
    private final List<ManualHeartRate.Item> data;

    public ManualBloodOxygen(int index, List<ManualHeartRate.Item> data) {
        this.index = index;
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public List<ManualHeartRate.Item> getData() {
        return data;
    }
}
