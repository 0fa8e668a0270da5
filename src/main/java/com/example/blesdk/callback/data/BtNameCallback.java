/*
 * A typed DeviceDataCallback whose onResult delivers one BtNameBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.BtNameBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface BtNameCallback extends DeviceDataCallback<BtNameBean> {
}
