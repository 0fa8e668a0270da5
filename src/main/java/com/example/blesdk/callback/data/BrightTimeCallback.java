/*
 * A typed DeviceDataCallback whose onResult delivers one BrightScreenTimeBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.BrightScreenTimeBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface BrightTimeCallback extends DeviceDataCallback<BrightScreenTimeBean> {
}
