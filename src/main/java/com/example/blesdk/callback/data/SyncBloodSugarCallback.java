/*
 * A typed DeviceDataCallback whose onResult delivers a List of BloodSugarSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.BloodSugarSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncBloodSugarCallback extends DeviceDataCallback<List<BloodSugarSyncBean>> {
}
