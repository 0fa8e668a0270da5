/*
 * A typed DeviceDataCallback whose onResult delivers one SportDataPushBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.SportDataPushBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface SportDataPushCallback extends DeviceDataCallback<SportDataPushBean> {
}
