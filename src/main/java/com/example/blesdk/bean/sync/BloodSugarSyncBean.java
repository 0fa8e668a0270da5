/*
 * Groups BloodSugarItemBean readings under a long time and an itemCount. setItems keeps the
 * caller's list by reference, and itemCount is never compared with the list's size.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class BloodSugarSyncBean {
    private long time;
    private int itemCount;
    private List<BloodSugarItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<BloodSugarItemBean> getItems() {
        return items;
    }

    public void setItems(List<BloodSugarItemBean> items) {
        this.items = items;
    }
}
