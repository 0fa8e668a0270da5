/*
 * A typed DeviceDataCallback whose onResult delivers a List of BodyTempSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.BodyTempSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncTempCallback extends DeviceDataCallback<List<BodyTempSyncBean>> {
}
