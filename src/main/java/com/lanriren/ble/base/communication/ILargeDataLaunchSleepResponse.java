package com.lanriren.ble.base.communication;

import com.lanriren.ble.base.communication.rsp.SleepNewProtoResp;

/** Receives each daytime nap of a sleep sync. */
public interface ILargeDataLaunchSleepResponse {
    void sleepData(SleepNewProtoResp sleepResp);
}
