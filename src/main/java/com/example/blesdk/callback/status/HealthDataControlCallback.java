package com.example.blesdk.callback.status;

import com.example.blesdk.blering.DeviceDataCallback;

public interface HealthDataControlCallback extends DeviceDataCallback<Integer> {
}
