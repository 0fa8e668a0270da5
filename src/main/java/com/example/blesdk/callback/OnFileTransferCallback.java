/*
 * Reports file transfer progress as a float, its completion, or a failure code.
 */
package com.example.blesdk.callback;

public interface OnFileTransferCallback {
    void onFail(int code);

    void onProgress(float progress);

    void onFinish();
}
