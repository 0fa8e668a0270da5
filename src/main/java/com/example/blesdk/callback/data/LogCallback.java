/*
 * A typed DeviceDataCallback whose onResult delivers a List of LogInfoBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.LogInfoBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface LogCallback extends DeviceDataCallback<List<LogInfoBean>> {
}
