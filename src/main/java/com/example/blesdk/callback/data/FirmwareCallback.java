/*
 * A typed DeviceDataCallback whose onResult delivers one FirmVersionBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.FirmVersionBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface FirmwareCallback extends DeviceDataCallback<FirmVersionBean> {
}
