/*
 * A typed DeviceDataCallback whose onResult delivers a List of StepSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.StepSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncStepJL2Callback extends DeviceDataCallback<List<StepSyncBean>> {
}
