/*
 * A typed DeviceDataCallback whose onResult delivers one BaseAnswerBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.BaseAnswerBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface LoginDeviceCallback extends DeviceDataCallback<BaseAnswerBean> {
}
