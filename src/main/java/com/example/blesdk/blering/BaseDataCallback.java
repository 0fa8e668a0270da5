package com.example.blesdk.blering;

/**
 * Root of every SDK callback: an answer without data (onSuccess) or a failure code.
 */
public interface BaseDataCallback<T> {
    void onSuccess();

    void onFail(int errorCode);
}
