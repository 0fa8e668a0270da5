/*
 * A typed DeviceDataCallback whose onResult delivers a List of JLStepSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.JLStepSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncStepJLCallback extends DeviceDataCallback<List<JLStepSyncBean>> {
}
