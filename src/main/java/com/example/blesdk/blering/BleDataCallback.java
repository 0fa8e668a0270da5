package com.example.blesdk.blering;

/**
 * What BleResultHelper keeps per subscription: the ids it listens to and the ways to hand a
 * result on. invokeCallback returns the wrapped callback, which identifies the subscription.
 */
public interface BleDataCallback<T> {
    void onAnswer(int msgId, byte error);

    int[] cmdMsgIds();

    BaseDataCallback<?> invokeCallback();

    void onReceiveData(T data);

    void onFail(int msgId, int error);
}
