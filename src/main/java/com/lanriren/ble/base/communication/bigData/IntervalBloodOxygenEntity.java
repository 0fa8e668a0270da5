/*
 * Holds one day of interval samples behind getters; the temperature callback's complete receives a
 * list of these whose arrays hold hundredths of °C.
 */
package com.lanriren.ble.base.communication.bigData;

/** One day of samples taken every {@code interval} minutes from midnight. */
public class IntervalBloodOxygenEntity {
    private final int dayIndex;
    private final int interval;
    private final int[] array;

    public IntervalBloodOxygenEntity(int dayIndex, int interval, int[] array) {
        this.dayIndex = dayIndex;
        this.interval = interval;
        // The array is kept without copying, so getArray hands out this same array.
        this.array = array;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getInterval() {
        return interval;
    }

    public int[] getArray() {
        return array;
    }
}
