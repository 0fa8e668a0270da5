/*
 * A typed DeviceDataCallback whose onResult delivers one VideoHidBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.VideoHidBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface VideoHidCallback extends DeviceDataCallback<VideoHidBean> {
}
