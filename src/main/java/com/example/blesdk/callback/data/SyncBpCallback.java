/*
 * A typed DeviceDataCallback whose onResult delivers a List of BloodPressSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.BloodPressSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncBpCallback extends DeviceDataCallback<List<BloodPressSyncBean>> {
}
