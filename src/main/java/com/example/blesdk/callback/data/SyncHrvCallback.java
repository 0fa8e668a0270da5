/*
 * A typed DeviceDataCallback whose onResult delivers a List of HrvSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.HrvSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncHrvCallback extends DeviceDataCallback<List<HrvSyncBean>> {
}
