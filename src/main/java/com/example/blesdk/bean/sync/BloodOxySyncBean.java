/*
 * Groups BloodOxyItemBean readings under a long time and an itemCount. setItems keeps the caller's
 * list by reference, and itemCount is set separately from the list's size.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class BloodOxySyncBean {
    private long time;
    private int itemCount;
    private List<BloodOxyItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<BloodOxyItemBean> getItems() {
        return items;
    }

    public void setItems(List<BloodOxyItemBean> items) {
        this.items = items;
    }
}
