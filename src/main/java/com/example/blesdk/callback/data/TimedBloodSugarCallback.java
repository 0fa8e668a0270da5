/*
 * A typed DeviceDataCallback whose onResult delivers one DrinkReminderBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.DrinkReminderBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface TimedBloodSugarCallback extends DeviceDataCallback<DrinkReminderBean> {
}
