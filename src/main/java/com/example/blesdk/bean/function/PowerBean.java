/*
 * Carries a battery snapshot, a low-power flag plus three int readings, and can pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order (the flag as one byte, followed by the three ints) because a Parcel is read back strictly
 * in sequence.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

public class PowerBean implements Parcelable {
    private boolean isLowPower;//是否低功耗模式
    private int powerStatus;//充电状态
    private int power;//电量
    private int voltage;//电压值

    public PowerBean() {
    }

    public boolean isLowPower() {
        return isLowPower;
    }

    public void setLowPower(boolean lowPower) {
        isLowPower = lowPower;
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(int powerStatus) {
        this.powerStatus = powerStatus;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    /**
     * voltage is left out of this text, so printed output shows only the other three fields.
     */
    @Override
    public String toString() {
        return "PowerBean{" +
                "isLowPower=" + isLowPower +
                ", powerStatus=" + powerStatus +
                ", power=" + power +
                '}';
    }

    /**
     * Reads isLowPower as a byte, then powerStatus, power and voltage, in the order writeToParcel
     * writes them.
     */
    protected PowerBean(Parcel in) {
        this.isLowPower = in.readByte() != 0;
        this.powerStatus = in.readInt();
        this.power = in.readInt();
        this.voltage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encoded as 1 or 0; the constructor treats any non-zero byte as true.
        dest.writeByte((byte) (this.isLowPower ? 1 : 0));
        dest.writeInt(this.powerStatus);
        dest.writeInt(this.power);
        dest.writeInt(this.voltage);
    }

    /**
     * 0 because only primitives are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild a PowerBean from a Parcel. newArray
     * only allocates a null-filled array of the requested size.
     */
    public static final Parcelable.Creator<PowerBean> CREATOR = new Parcelable.Creator<PowerBean>() {
        @Override
        public PowerBean createFromParcel(Parcel source) {
            return new PowerBean(source);
        }

        @Override
        public PowerBean[] newArray(int size) {
            return new PowerBean[size];
        }
    };
}
