/*
 * A typed DeviceDataCallback whose onResult delivers one BrightVibrationBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.BrightVibrationBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface VibrationCountCallback extends DeviceDataCallback<BrightVibrationBean> {
}
