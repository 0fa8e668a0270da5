/*
 * A typed DeviceDataCallback whose onResult delivers a List of BloodOxySyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.BloodOxySyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncBoCallback extends DeviceDataCallback<List<BloodOxySyncBean>> {
}
