package com.example.blesdk.callback.status;

import com.example.blesdk.blering.BaseAnswerCallback;

/**
 * Hears every answer of the status keys. DeviceAnswerCallback passes the key (settingType); by
 * default that lands on the plain onSuccess() / onFail(code).
 */
public interface CommonStatusCallback extends BaseAnswerCallback {
    default void onSuccess(int settingType) {
        onSuccess();
    }

    default void onFail(int settingType, int code) {
        onFail(code);
    }
}
