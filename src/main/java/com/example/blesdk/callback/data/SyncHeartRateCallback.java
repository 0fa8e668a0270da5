/*
 * A typed DeviceDataCallback whose onResult delivers a List of HeartRateSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.HeartRateSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncHeartRateCallback extends DeviceDataCallback<List<HeartRateSyncBean>> {
}
