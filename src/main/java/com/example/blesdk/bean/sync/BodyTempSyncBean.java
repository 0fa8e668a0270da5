/*
 * Groups BodyTempItemBean readings under a long time and an itemCount. The list is kept by
 * reference, and itemCount is set apart from the list with no size check.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class BodyTempSyncBean {
    private long time;
    private int itemCount;
    private List<BodyTempItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<BodyTempItemBean> getItems() {
        return items;
    }

    public void setItems(List<BodyTempItemBean> items) {
        this.items = items;
    }
}
