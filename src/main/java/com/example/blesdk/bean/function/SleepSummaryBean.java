/*
 * Carries three sleep durations as ints between processes through Parcelable. The only constructor
 * takes a Parcel, so outside this package and its subclasses a bean is created only by CREATOR.
 * CREATOR reads data that writeToParcel wrote in total, deep, shallow order.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepSummaryBean implements Parcelable {
    private int totalDuration;
    private int deepSleepDuration;
    private int shallowSleepDuration;

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public int getShallowSleepDuration() {
        return shallowSleepDuration;
    }

    public void setShallowSleepDuration(int shallowSleepDuration) {
        this.shallowSleepDuration = shallowSleepDuration;
    }

    /**
     * The field order read here must match writeToParcel, or the deep and shallow values would
     * swap.
     */
    protected SleepSummaryBean(Parcel in) {
        this.totalDuration = in.readInt();
        this.deepSleepDuration = in.readInt();
        this.shallowSleepDuration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing checks that deep plus shallow stays within the total; the values are copied
        // exactly as set.
        dest.writeInt(this.totalDuration);
        dest.writeInt(this.deepSleepDuration);
        dest.writeInt(this.shallowSleepDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SleepSummaryBean> CREATOR = new Creator<SleepSummaryBean>() {
        @Override
        public SleepSummaryBean createFromParcel(Parcel in) {
            return new SleepSummaryBean(in);
        }

        @Override
        public SleepSummaryBean[] newArray(int size) {
            return new SleepSummaryBean[size];
        }
    };
}
