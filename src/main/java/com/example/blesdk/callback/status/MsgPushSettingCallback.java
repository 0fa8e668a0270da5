package com.example.blesdk.callback.status;

import com.example.blesdk.blering.DeviceDataCallback;

public interface MsgPushSettingCallback extends DeviceDataCallback<Integer> {
}
