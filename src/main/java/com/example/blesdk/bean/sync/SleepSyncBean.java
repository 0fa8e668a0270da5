/*
 * One sleep session: a long start time, long totals for total, asleep and awake time, an item
 * count, and a list of SleepItemBean entries. Every value is stored as given, with nothing
 * computed or checked. toString prints everything, including the list elements.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class SleepSyncBean {
    private long time;

    /**
     * Kept as set; nothing here derives it from asleepTime and awakeTime or from the items.
     */
    private long totalSleepTime;

    private long asleepTime;
    private long awakeTime;
    /**
     * Set independently of items. No code here keeps it equal to items.size(), so readers should
     * not assume the two match.
     */
    private int itemCount;
    /**
     * Null until setItems is called; the getter returns the same list reference.
     */
    private List<SleepItemBean> items;

    public long getTotalSleepTime() {
        return totalSleepTime;
    }

    public void setTotalSleepTime(long totalSleepTime) {
        this.totalSleepTime = totalSleepTime;
    }

    public long getAsleepTime() {
        return asleepTime;
    }

    public void setAsleepTime(long asleepTime) {
        this.asleepTime = asleepTime;
    }

    public long getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(long awakeTime) {
        this.awakeTime = awakeTime;
    }

    public List<SleepItemBean> getItems() {
        return items;
    }

    public void setItems(List<SleepItemBean> items) {
        this.items = items;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public String toString() {
        // The label reads "SleepBean", not the class name. Items print through the list's own
        // toString, which calls each element's toString.
        return "SleepBean{" +
                "time=" + time +
                ", totalSleepTime=" + totalSleepTime +
                ", asleepTime=" + asleepTime +
                ", awakeTime=" + awakeTime +
                ", itemCount=" + itemCount +
                ", items=" + items +
                '}';
    }
}
