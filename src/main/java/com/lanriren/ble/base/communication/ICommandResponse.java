package com.lanriren.ble.base.communication;

/** Receives a parsed reply. */
public interface ICommandResponse<T> {
    void onDataResponse(T t);
}
