package com.lanriren.ble.base.communication.dfu_temperature;

/** A single temperature reading (°C) taken at {@code mTime} (epoch ms). */
public class TemperatureOnceEntity {
    public long mTime;
    public float mValue;
}
