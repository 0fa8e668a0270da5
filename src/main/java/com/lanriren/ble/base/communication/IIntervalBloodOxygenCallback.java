/*
 * Receives the interval SpO2 day parsed from one large-data answer.
 */
package com.lanriren.ble.base.communication;

import com.lanriren.ble.base.communication.bigData.IntervalBloodOxygenEntity;

public interface IIntervalBloodOxygenCallback {
    void readIntervalBloodOxygen(IntervalBloodOxygenEntity entity);
}
