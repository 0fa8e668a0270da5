/*
 * Holds nine int settings for aerobic exercise (an hour and minute, a lower and upper heart rate,
 * a duration and a vibration count for each of those bounds, and an overall duration) and moves
 * them between Android components through Parcelable. A caller fills the fields through the
 * setters. writeToParcel then flattens them as nine ints in declaration order. CREATOR rebuilds a
 * new object by passing the Parcel to the protected constructor, which reads them back in that
 * same order. No setter checks ranges, so any int given is stored and parceled as it is.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * : 有氧运动数据
 */
public class AerobicExerciseBean implements Parcelable {
    /**
     * 运动时间段（小时）
     */
    private int exerciseHour;
    /**
     * 运动时间段（分钟）
     */
    private int exerciseMinute;
    /**
     * 低心率
     */
    private int lowerHeartRate;
    /**
     * 高心率
     */
    private int upperHeartRate;
    /**
     * 低心率提醒持续时间
     */
    private int lowerHeartRateDuration;
    /**
     * 低心率提醒震动次数
     */
    private int lowerHeartRateVibrationCount;
    /**
     * 高心率提醒持续时间
     */
    private int upperHeartRateDuration;
    /**
     * 高心率提醒震动次数
     */
    private int upperHeartRateVibrationCount;
    /**
     * 持续时间
     */
    private int duration;

    /**
     * Leaves every field at 0; values come only from the setters or from a Parcel.
     */
    public AerobicExerciseBean() {
    }

    /**
     * Reads the nine ints in exactly the order writeToParcel writes them. A Parcel is a flat
     * stream with no field names, so moving, adding or dropping one read without the matching
     * write shifts every later value into the wrong field.
     */
    protected AerobicExerciseBean(Parcel in) {
        exerciseHour = in.readInt();
        exerciseMinute = in.readInt();
        lowerHeartRate = in.readInt();
        upperHeartRate = in.readInt();
        lowerHeartRateDuration = in.readInt();
        lowerHeartRateVibrationCount = in.readInt();
        upperHeartRateDuration = in.readInt();
        upperHeartRateVibrationCount = in.readInt();
        duration = in.readInt();
    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild the object from
     * a Parcel and to allocate typed arrays of it.
     */
    public static final Creator<AerobicExerciseBean> CREATOR = new Creator<AerobicExerciseBean>() {
        @Override
        public AerobicExerciseBean createFromParcel(Parcel in) {
            return new AerobicExerciseBean(in);
        }

        @Override
        public AerobicExerciseBean[] newArray(int size) {
            return new AerobicExerciseBean[size];
        }
    };

    public int getExerciseHour() {
        return exerciseHour;
    }

    public void setExerciseHour(int exerciseHour) {
        this.exerciseHour = exerciseHour;
    }

    public int getExerciseMinute() {
        return exerciseMinute;
    }

    public void setExerciseMinute(int exerciseMinute) {
        this.exerciseMinute = exerciseMinute;
    }

    public int getLowerHeartRate() {
        return lowerHeartRate;
    }

    public void setLowerHeartRate(int lowerHeartRate) {
        this.lowerHeartRate = lowerHeartRate;
    }

    public int getUpperHeartRate() {
        return upperHeartRate;
    }

    public void setUpperHeartRate(int upperHeartRate) {
        this.upperHeartRate = upperHeartRate;
    }

    public int getLowerHeartRateDuration() {
        return lowerHeartRateDuration;
    }

    public void setLowerHeartRateDuration(int lowerHeartRateDuration) {
        this.lowerHeartRateDuration = lowerHeartRateDuration;
    }

    public int getLowerHeartRateVibrationCount() {
        return lowerHeartRateVibrationCount;
    }

    public void setLowerHeartRateVibrationCount(int lowerHeartRateVibrationCount) {
        this.lowerHeartRateVibrationCount = lowerHeartRateVibrationCount;
    }

    public int getUpperHeartRateDuration() {
        return upperHeartRateDuration;
    }

    public void setUpperHeartRateDuration(int upperHeartRateDuration) {
        this.upperHeartRateDuration = upperHeartRateDuration;
    }

    public int getUpperHeartRateVibrationCount() {
        return upperHeartRateVibrationCount;
    }

    public void setUpperHeartRateVibrationCount(int upperHeartRateVibrationCount) {
        this.upperHeartRateVibrationCount = upperHeartRateVibrationCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; for example,
        // duration is the ninth int in both.
        dest.writeInt(exerciseHour);
        dest.writeInt(exerciseMinute);
        dest.writeInt(lowerHeartRate);
        dest.writeInt(upperHeartRate);
        dest.writeInt(lowerHeartRateDuration);
        dest.writeInt(lowerHeartRateVibrationCount);
        dest.writeInt(upperHeartRateDuration);
        dest.writeInt(upperHeartRateVibrationCount);
        dest.writeInt(duration);
    }
}
