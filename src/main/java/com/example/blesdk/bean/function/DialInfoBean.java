/*
 * Carries a dial type with a width and height, both defaulting to 460, and can pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * three ints in the same order (type, then width, then height), or values land in the wrong
 * fields.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

public class DialInfoBean implements Parcelable {

    private int dialType;//表盘类型
    private int width = 460;//表盘宽度
    private int height = 460;//表盘高度

    public DialInfoBean() {
    }

    public int getDialType() {
        return dialType;
    }

    public void setDialType(int dialType) {
        this.dialType = dialType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "DialInfoBean{" +
                "dialType=" + dialType +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * Called through CREATOR; replaces the 460 defaults with whatever the parcel holds.
     */
    protected DialInfoBean(Parcel in) {
        this.dialType = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dialType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Returns 0 because the parcel carries only primitives and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DialInfoBean> CREATOR = new Parcelable.Creator<DialInfoBean>() {
        @Override
        public DialInfoBean createFromParcel(Parcel source) {
            return new DialInfoBean(source);
        }

        @Override
        public DialInfoBean[] newArray(int size) {
            return new DialInfoBean[size];
        }
    };
}
