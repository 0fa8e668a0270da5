package com.example.blesdk.callback.status;

import com.example.blesdk.blering.DeviceDataCallback;

public interface RemindCallControlCallback extends DeviceDataCallback<Integer> {
}
