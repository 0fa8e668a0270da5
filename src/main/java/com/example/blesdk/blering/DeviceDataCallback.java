package com.example.blesdk.blering;

/**
 * A callback that also receives the parsed data of its key.
 */
public interface DeviceDataCallback<T> extends BaseDataCallback<T> {
    void onResult(T data);
}
