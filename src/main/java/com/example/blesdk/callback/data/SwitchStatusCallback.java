/*
 * A typed DeviceDataCallback whose onResult delivers one SwitchStatusBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.SwitchStatusBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface SwitchStatusCallback extends DeviceDataCallback<SwitchStatusBean> {
}
