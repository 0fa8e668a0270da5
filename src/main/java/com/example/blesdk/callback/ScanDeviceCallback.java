/*
 * Receives each found BleDevice, the scan's end, and errors with a code and exception.
 */
package com.example.blesdk.callback;

import com.example.blesdk.ble.bean.BleDevice;

public interface ScanDeviceCallback {
    void onScanDevice(BleDevice device);

    void onScanFinish();

    void onError(int code, Exception e);
}
