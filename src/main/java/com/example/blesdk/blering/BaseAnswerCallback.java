package com.example.blesdk.blering;

/**
 * Base of the status callbacks wrapped by DeviceAnswerCallback.
 */
public interface BaseAnswerCallback extends BaseDataCallback<Integer> {
}
