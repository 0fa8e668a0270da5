package com.lanriren.ble.base.communication.dfu_temperature;

/** One day's temperature series: day {@code mIndex} (0 = today), one value (°C) every {@code mTimeSpan} minutes. */
public class TemperatureEntity {
    public int mIndex;
    public int mTimeSpan;
    public float[] mValues;
}
