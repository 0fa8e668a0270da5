/*
 * A typed DeviceDataCallback whose onResult delivers one MuslimFlashCountBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.MuslimFlashCountBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface MuslimFlashCountCallback extends DeviceDataCallback<MuslimFlashCountBean> {
}
