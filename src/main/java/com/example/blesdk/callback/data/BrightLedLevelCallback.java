/*
 * A typed DeviceDataCallback whose onResult delivers one BrightScreenLedBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.BrightScreenLedBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface BrightLedLevelCallback extends DeviceDataCallback<BrightScreenLedBean> {
}
