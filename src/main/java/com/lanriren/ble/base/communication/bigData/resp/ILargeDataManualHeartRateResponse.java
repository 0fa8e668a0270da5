/*
 * Receiver for one parsed page of a day's manual heart-rate readings.
 */
package com.lanriren.ble.base.communication.bigData.resp;

import com.lanriren.ble.base.communication.bigData.bean.ManualHeartRate;

public interface ILargeDataManualHeartRateResponse {
    void manualHeart(ManualHeartRate manualHeartRate);
}
