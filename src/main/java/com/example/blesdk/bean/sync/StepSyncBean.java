/*
 * Holds step totals, a long time, a date string, and a list of StepItemBean entries with their
 * itemCount. The totals and itemCount are set independently of the list, so nothing here sums the
 * steps, calorie or distance of the items, or checks itemCount against the list's size.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class StepSyncBean {
    private long time;
    private String date;
    private int totalSteps;
    private int totalCalorie;
    private int totalDistance;
    private int itemCount;
    private List<StepItemBean> items;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(int totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<StepItemBean> getItems() {
        return items;
    }

    /**
     * The list is kept by reference, so a caller that edits it later changes what getItems
     * returns.
     */
    public void setItems(List<StepItemBean> items) {
        this.items = items;
    }
}
