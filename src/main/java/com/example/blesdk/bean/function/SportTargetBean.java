/*
 * Holds the goals and options for a workout: a time, calorie and distance target plus three on/off
 * settings stored as ints. A new bean starts with time 10, calorie 100, distance 1 and each of the
 * three settings at 1. Unparcelling replaces all six values with what writeToParcel wrote, read in
 * the same order.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

public class SportTargetBean implements Parcelable {
    private int time = 10;
    private int calorie = 100;
    private int distance = 1;

    /**
     * These three settings are ints, and their is-prefixed getters return the int as stored rather
     * than a boolean, so callers compare against numbers such as 1.
     */
    private int isVibrator = 1;
    private int isScreenLight = 1;
    private int isAutoPause = 1;

    public SportTargetBean() {
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }


    @Override
    public String toString() {
        return "SportTargetBean{" +
                "time=" + time +
                ", calorie=" + calorie +
                ", distance=" + distance +
                ", isVibrator=" + isVibrator +
                ", isScreenLight=" + isScreenLight +
                ", isAutoPause=" + isAutoPause +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six ints in the order time, calorie, distance, vibrator, screen light, auto pause; the
        // Parcel constructor reads them back in this sequence.
        dest.writeInt(this.time);
        dest.writeInt(this.calorie);
        dest.writeInt(this.distance);
        dest.writeInt(this.isVibrator);
        dest.writeInt(this.isScreenLight);
        dest.writeInt(this.isAutoPause);

    }

    /**
     * Field initialisers run first and are then overwritten here, so an unparcelled bean never
     * keeps the defaults unless they were the values written.
     */
    protected SportTargetBean(Parcel in) {
        this.time = in.readInt();
        this.calorie = in.readInt();
        this.distance = in.readInt();
        this.isVibrator = in.readInt();
        this.isScreenLight = in.readInt();
        this.isAutoPause = in.readInt();
    }

    public static final Creator<SportTargetBean> CREATOR = new Creator<SportTargetBean>() {
        @Override
        public SportTargetBean createFromParcel(Parcel in) {
            return new SportTargetBean(in);
        }

        @Override
        public SportTargetBean[] newArray(int size) {
            return new SportTargetBean[size];
        }
    };

    public int isVibrator() {
        return isVibrator;
    }

    public void setVibrator(int vibrator) {
        isVibrator = vibrator;
    }

    public int isScreenLight() {
        return isScreenLight;
    }

    public void setScreenLight(int screenLight) {
        isScreenLight = screenLight;
    }

    public int isAutoPause() {
        return isAutoPause;
    }

    public void setAutoPause(int autoPause) {
        isAutoPause = autoPause;
    }
}
