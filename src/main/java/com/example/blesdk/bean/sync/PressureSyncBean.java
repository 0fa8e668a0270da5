/*
 * Groups PressureItemBean readings under a long time and an itemCount. setItems keeps the caller's
 * list by reference, and itemCount is set separately from the list's size.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class PressureSyncBean {
    private long time;
    private int itemCount;
    private List<PressureItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<PressureItemBean> getItems() {
        return items;
    }

    public void setItems(List<PressureItemBean> items) {
        this.items = items;
    }
}
