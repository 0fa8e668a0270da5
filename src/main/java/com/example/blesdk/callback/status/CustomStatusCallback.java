package com.example.blesdk.callback.status;

import com.example.blesdk.blering.BaseAnswerCallback;

/**
 * Hears the answer of one status key only (the settingType given to DeviceAnswerCallback).
 */
public interface CustomStatusCallback extends BaseAnswerCallback {
}
