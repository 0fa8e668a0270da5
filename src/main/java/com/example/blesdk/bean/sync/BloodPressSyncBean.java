/*
 * Groups BloodPressItemBean readings under a long time and an itemCount. The list is stored by
 * reference, and itemCount is set separately with no check against the list's size.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class BloodPressSyncBean {
    private long time;
    private int itemCount;
    private List<BloodPressItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<BloodPressItemBean> getItems() {
        return items;
    }

    public void setItems(List<BloodPressItemBean> items) {
        this.items = items;
    }
}
