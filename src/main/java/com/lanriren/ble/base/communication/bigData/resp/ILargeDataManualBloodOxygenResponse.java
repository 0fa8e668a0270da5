/*
 * Receiver for one parsed page of a day's manual SpO2 readings.
 */
package com.lanriren.ble.base.communication.bigData.resp;

import com.lanriren.ble.base.communication.bigData.bean.ManualBloodOxygen;

public interface ILargeDataManualBloodOxygenResponse {
    void manualBloodOxygen(ManualBloodOxygen manualBloodOxygen);
}
