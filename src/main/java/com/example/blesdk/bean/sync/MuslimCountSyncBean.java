/*
 * Groups MuslimCountItemBean entries under a long time, with itemCount and totalCount each set
 * separately. Nothing here derives either count from the list or sums the item counts.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class MuslimCountSyncBean {
    private long time;
    private int itemCount;
    private int totalCount;
    private List<MuslimCountItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<MuslimCountItemBean> getItems() {
        return items;
    }

    /**
     * The list is kept by reference, so later edits to the caller's list show through getItems.
     */
    public void setItems(List<MuslimCountItemBean> items) {
        this.items = items;
    }
}
