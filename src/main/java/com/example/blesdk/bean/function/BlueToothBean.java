/*
 * Holds a Bluetooth device's BLE flag, MAC address, name and pairing-needed flag, and lets them
 * travel as a Parcel. Each of the two booleans is written as a single byte and read back by
 * comparing it with 0. The two strings are written between those two bytes.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * : 蓝牙bean
 */
public class BlueToothBean implements Parcelable {
    /**
     * 是否是BLE设备
     */
    private boolean isBle;
    /**
     * mac地址
     */
    private String mac;
    /**
     * 名称
     */
    private String name;
    /**
     * 是否需要配对
     */
    private boolean isNeedBound;

    public boolean isBle() {
        return isBle;
    }

    public void setBle(boolean ble) {
        isBle = ble;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNeedBound() {
        return isNeedBound;
    }

    public void setNeedBound(boolean needBound) {
        isNeedBound = needBound;
    }

    @Override
    public String toString() {
        return "BlueToothBean{" +
                "isBle=" + isBle +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", isNeedBound='" + isNeedBound + '\'' +
                '}';
    }

    /**
     * Leaves both flags false and mac and name null.
     */
    public BlueToothBean() {
    }

    protected BlueToothBean(Parcel in) {
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0, so a round trip
        // returns the same flag.
        isBle = in.readByte() != 0;
        mac = in.readString();
        name = in.readString();
        isNeedBound = in.readByte() != 0;
    }

    public static final Creator<BlueToothBean> CREATOR = new Creator<BlueToothBean>() {
        @Override
        public BlueToothBean createFromParcel(Parcel in) {
            return new BlueToothBean(in);
        }

        @Override
        public BlueToothBean[] newArray(int size) {
            return new BlueToothBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: isBle, mac, name, then isNeedBound.
        dest.writeByte((byte) (isBle ? 1 : 0));
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeByte((byte) (isNeedBound ? 1 : 0));
    }
}
