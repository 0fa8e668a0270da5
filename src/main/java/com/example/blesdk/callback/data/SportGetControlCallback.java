/*
 * A typed DeviceDataCallback whose onResult delivers one NewSportBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.NewSportBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface SportGetControlCallback extends DeviceDataCallback<NewSportBean> {
}
