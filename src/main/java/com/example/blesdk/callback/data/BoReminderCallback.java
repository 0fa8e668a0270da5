/*
 * A typed DeviceDataCallback whose onResult delivers one BoReminderBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.BoReminderBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface BoReminderCallback extends DeviceDataCallback<BoReminderBean> {
}
