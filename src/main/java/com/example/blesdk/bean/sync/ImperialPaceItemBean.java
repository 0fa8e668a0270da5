/*
 * One imperial pace segment: a segment index, a long pace value, and the isMi flag. It mirrors
 * MetricPaceItemBean field for field, with isMi in place of isKm.
 */
package com.example.blesdk.bean.sync;

public class ImperialPaceItemBean {
    /**
     * 段号
     */
    private int paceIndex;
    /**
     * Long with no unit conversion or validation here; the value is kept as set.
     */
    private long pace;

    /**
     * 每mi为true
     */
    private boolean isMi;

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

    public boolean isMi() {
        return isMi;
    }

    /**
     * Defaults to false when never called.
     */
    public void setMi(boolean mi) {
        isMi = mi;
    }

    @Override
    public String toString() {
        return "ImperialPaceItemBean{" +
                "paceIndex=" + paceIndex +
                ", pace=" + pace +
                ", isMi=" + isMi +
                '}';
    }
}
