/*
 * A typed DeviceDataCallback whose onResult delivers one PowerBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.PowerBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface PowerCallback extends DeviceDataCallback<PowerBean> {
}
