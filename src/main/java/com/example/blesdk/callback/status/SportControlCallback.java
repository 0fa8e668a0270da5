package com.example.blesdk.callback.status;

import com.example.blesdk.bean.sync.NewSportBean;
import com.example.blesdk.blering.DeviceDataCallback;

public interface SportControlCallback extends DeviceDataCallback<NewSportBean> {
}
