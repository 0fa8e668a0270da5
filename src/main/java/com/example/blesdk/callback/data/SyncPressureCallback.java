/*
 * A typed DeviceDataCallback whose onResult delivers a List of PressureSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.PressureSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncPressureCallback extends DeviceDataCallback<List<PressureSyncBean>> {
}
