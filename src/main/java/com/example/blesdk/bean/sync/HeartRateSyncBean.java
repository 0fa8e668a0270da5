/*
 * Groups HeartRateItemBean readings under a long time and an itemCount. setItems stores the
 * caller's list by reference, and itemCount is set separately from the list's size.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class HeartRateSyncBean {
    private long time;
    private int itemCount;
    private List<HeartRateItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<HeartRateItemBean> getItems() {
        return items;
    }

    public void setItems(List<HeartRateItemBean> items) {
        this.items = items;
    }
}
