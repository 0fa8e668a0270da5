/*
 * A typed DeviceDataCallback whose onResult delivers a List of JLSleepSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.JLSleepSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncSleepJLCallback extends DeviceDataCallback<List<JLSleepSyncBean>> {
}
