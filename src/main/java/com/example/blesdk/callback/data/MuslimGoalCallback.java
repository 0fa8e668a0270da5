/*
 * A typed DeviceDataCallback whose onResult delivers one MuslimGoalModeBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.function.MuslimGoalModeBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface MuslimGoalCallback extends DeviceDataCallback<MuslimGoalModeBean> {
}
