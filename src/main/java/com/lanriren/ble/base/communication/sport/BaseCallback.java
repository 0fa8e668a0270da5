package com.lanriren.ble.base.communication.sport;

/** A one-shot result: code 0 = success. */
public abstract class BaseCallback<T> {
    public abstract void result(int code, T data);
}
