/*
 * Holds one snapshot of workout figures (elapsed time, steps, distance, calories, altitude,
 * pressure, a mode code and current pace) and passes it between processes as a Parcelable.
 * writeToParcel writes totalTime as a long and the seven other values as ints. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The public no-argument
 * constructor leaves every field at zero for callers that fill it through setters.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

public class SportDataBean implements Parcelable {
    /**
     * The only long field; it must go through writeLong and readLong, since pairing it with int
     * calls would misalign every later field.
     */
    private long totalTime;
    private int step;
    private int distance;
    private int calorie;//kcal
    private int altitude;
    private int pressure;
    private int workMode;
    private int currentPace;

    public int getCurrentPace() {
        return currentPace;
    }

    public void setCurrentPace(int currentPace) {
        this.currentPace = currentPace;
    }

    public SportDataBean() {
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is totalTime, step, distance, calorie, altitude, pressure, workMode, currentPace;
        // the Parcel constructor must read this same sequence.
        dest.writeLong(this.totalTime);
        dest.writeInt(this.step);
        dest.writeInt(this.distance);
        dest.writeInt(this.calorie);
        dest.writeInt(this.altitude);
        dest.writeInt(this.pressure);
        dest.writeInt(this.workMode);
        dest.writeInt(this.currentPace);
    }

    /**
     * Mirrors writeToParcel step for step; a field added to one method without the other shifts
     * all values after it.
     */
    protected SportDataBean(Parcel in) {
        this.totalTime = in.readLong();
        this.step = in.readInt();
        this.distance = in.readInt();
        this.calorie = in.readInt();
        this.altitude = in.readInt();
        this.pressure = in.readInt();
        this.workMode = in.readInt();
        this.currentPace = in.readInt();

    }

    public static final Creator<SportDataBean> CREATOR = new Creator<SportDataBean>() {
        @Override
        public SportDataBean createFromParcel(Parcel in) {
            return new SportDataBean(in);
        }

        @Override
        public SportDataBean[] newArray(int size) {
            return new SportDataBean[size];
        }
    };

    @Override
    public String toString() {
        return "SportDataBean{" +
                "totalTime=" + totalTime +
                ", step=" + step +
                ", distance=" + distance +
                ", calorie=" + calorie +
                ", altitude=" + altitude +
                ", pressure=" + pressure +
                ", workMode=" + workMode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
