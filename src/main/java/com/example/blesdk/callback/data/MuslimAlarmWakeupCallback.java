/*
 * A typed DeviceDataCallback whose onResult delivers one MuslimAlarmWakeupBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.MuslimAlarmWakeupBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface MuslimAlarmWakeupCallback extends DeviceDataCallback<MuslimAlarmWakeupBean> {
}
