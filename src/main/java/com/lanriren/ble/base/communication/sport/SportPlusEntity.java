package com.lanriren.ble.base.communication.sport;

/** One recorded workout; times in seconds, distance in metres, calories in kcal, rates in bpm. */
public class SportPlusEntity {
    public int mSportType;
    public long mStartTime;
    /** mStartTime formatted with the handle's time format. */
    public String mStartDate;
    public int mDuration;
    public int mDistance;
    public int mCalories;
    public int mRateAvg;
    public int mRateMin;
    public int mRateMax;
    public int steps;
}
