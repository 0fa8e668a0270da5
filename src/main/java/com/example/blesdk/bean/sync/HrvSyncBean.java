/*
 * Groups HrvItemBean readings under a long time and an itemCount. The list is kept by reference,
 * and itemCount is never checked against its size.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class HrvSyncBean {
    private long time;
    private int itemCount;
    private List<HrvItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<HrvItemBean> getItems() {
        return items;
    }

    public void setItems(List<HrvItemBean> items) {
        this.items = items;
    }
}
