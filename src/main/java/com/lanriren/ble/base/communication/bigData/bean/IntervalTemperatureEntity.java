package com.lanriren.ble.base.communication.bigData.bean;

/** One day of temperatures (°C) taken every {@code interval} minutes; code 0 = the ring read them fine. */
public class IntervalTemperatureEntity {
    private final int dayIndex;
    private final int interval;
    private final int code;
    private final float[] array;

    public IntervalTemperatureEntity(int dayIndex, int interval, int code, float[] array) {
        this.dayIndex = dayIndex;
        this.interval = interval;
        this.code = code;
        this.array = array;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getInterval() {
        return interval;
    }

    public int getCode() {
        return code;
    }

    public float[] getArray() {
        return array;
    }

    /** A raw live temperature sample (skin, body, stamp) from a measurement frame. */
    public static class IntervalTemperature {
        private final float rawSkinTemp;
        private final float rawBodyTemp;
        private final float sampleStamp;

        public IntervalTemperature(float rawSkinTemp, float rawBodyTemp, float sampleStamp) {
            this.rawSkinTemp = rawSkinTemp;
            this.rawBodyTemp = rawBodyTemp;
            this.sampleStamp = sampleStamp;
        }

        public float getRawSkinTemp() {
            return rawSkinTemp;
        }

        public float getRawBodyTemp() {
            return rawBodyTemp;
        }

        public float getSampleStamp() {
            return sampleStamp;
        }
    }
}
