/*
 * One metric pace segment: a segment index, a long pace value, and the isKm flag. It mirrors
 * ImperialPaceItemBean field for field, with isKm in place of isMi.
 */
package com.example.blesdk.bean.sync;

public class MetricPaceItemBean {
    /**
     * 段号
     */
    private int paceIndex;
    /**
     * Stored as set with no unit handling; 0 until assigned.
     */
    private long pace;

    /**
     * 每km为true
     */
    private boolean isKm;

    public int getPaceIndex() {
        return paceIndex;
    }

    public void setPaceIndex(int paceIndex) {
        this.paceIndex = paceIndex;
    }

    public long getPace() {
        return pace;
    }

    public void setPace(long pace) {
        this.pace = pace;
    }

    public boolean isKm() {
        return isKm;
    }

    /**
     * Defaults to false when never called.
     */
    public void setKm(boolean km) {
        isKm = km;
    }

    @Override
    public String toString() {
        return "MetricPaceItemBean{" +
                "paceIndex=" + paceIndex +
                ", pace=" + pace +
                ", isKm=" + isKm +
                '}';
    }
}
