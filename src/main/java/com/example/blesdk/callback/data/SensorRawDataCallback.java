/*
 * A typed DeviceDataCallback whose onResult delivers one SensorRawDataBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.SensorRawDataBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface SensorRawDataCallback extends DeviceDataCallback<SensorRawDataBean> {
}
