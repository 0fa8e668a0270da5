package com.lanriren.ble.base.communication.bigData;

import com.lanriren.ble.base.communication.bigData.bean.IntervalTemperatureEntity;

import java.util.List;

/**
 * Interval temperature of one day. The SDK calls {@link #readIntervalTemperature} with the parsed day, then exactly
 * one of {@link #complete}, {@link #noData}, {@link #fail} (ring error code) or {@link #timeOut} (no answer);
 * {@link #progress} reports the share of the answer received so far. Implementers override what they need.
 */
public interface IIntervalTemperatureCallback {
    default void readIntervalTemperature(IntervalTemperatureEntity entity) {
    }

    /** The day's samples as entities whose array holds hundredths of °C. */
    default void complete(List<IntervalBloodOxygenEntity> data) {
    }

    default void noData() {
    }

    default void timeOut(int code) {
    }

    default void fail(int code, String msg) {
    }

    default void progress(int progress) {
    }
}
