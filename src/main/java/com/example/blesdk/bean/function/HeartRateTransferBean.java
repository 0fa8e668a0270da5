/*
 * Pairs a long time value with an int heart-rate value and makes the pair Parcelable. The long is
 * written and read first, then the int, and both sides must keep that order for the parcel to
 * decode correctly.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartRateTransferBean implements Parcelable {
    private long time;
    private int hr;

    public HeartRateTransferBean() {
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    /**
     * Used by CREATOR.createFromParcel to rebuild an instance from what writeToParcel stored.
     */
    protected HeartRateTransferBean(Parcel in) {
        this.time = in.readLong();
        this.hr = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.time);
        dest.writeInt(this.hr);
    }

    /**
     * 0 means no special contents such as file descriptors are marshalled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HeartRateTransferBean> CREATOR = new Parcelable.Creator<HeartRateTransferBean>() {
        @Override
        public HeartRateTransferBean createFromParcel(Parcel source) {
            return new HeartRateTransferBean(source);
        }

        @Override
        public HeartRateTransferBean[] newArray(int size) {
            return new HeartRateTransferBean[size];
        }
    };
}
