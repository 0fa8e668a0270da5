/*
 * Carries the result of one sport sync as two lists, the per-entry records and the end-of-workout
 * result records, each set and read as a whole list.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class SportSyncBean {

    //同步返回的运动条目
    private List<SportItemBean> items;
    /**
     * 同步返回的运动结束计算数据
     */
    private List<SportResultBean> resultItems;

    public List<SportItemBean> getItems() {
        return items;
    }

    public void setItems(List<SportItemBean> items) {
        this.items = items;
    }

    public List<SportResultBean> getResultItems() {
        return resultItems;
    }

    public void setResultItems(List<SportResultBean> resultItems) {
        this.resultItems = resultItems;
    }

    @Override
    public String toString() {
        // List.toString prints each element through its own toString, and a list that was never
        // set prints as null.
        return "SportSyncBean{" +
                "items=" + items +
                ", resultItems=" + resultItems +
                '}';
    }
}
