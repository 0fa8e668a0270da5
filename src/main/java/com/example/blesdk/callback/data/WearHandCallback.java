/*
 * A typed DeviceDataCallback whose onResult delivers one FactoryInBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.FactoryInBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface WearHandCallback extends DeviceDataCallback<FactoryInBean> {
}
