/*
 * A typed DeviceDataCallback whose onResult delivers one SupportMenuBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.SupportMenuBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface SupportCallback extends DeviceDataCallback<SupportMenuBean> {
}
