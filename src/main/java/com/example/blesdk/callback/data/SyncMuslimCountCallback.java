/*
 * A typed DeviceDataCallback whose onResult delivers a List of MuslimCountSyncBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.MuslimCountSyncBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface SyncMuslimCountCallback extends DeviceDataCallback<List<MuslimCountSyncBean>> {
}
