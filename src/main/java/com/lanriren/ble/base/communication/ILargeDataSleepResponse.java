package com.lanriren.ble.base.communication;

import com.lanriren.ble.base.bean.SleepDisplay;

/** Receives each night of a sleep sync; null when the ring holds no night for the request. */
public interface ILargeDataSleepResponse {
    void sleepData(SleepDisplay sleepDisplay);
}
