/*
 * Wraps one android.bluetooth.le.ScanResult and exposes only its device, RSSI and scan record,
 * each read straight from the wrapped platform object.
 */
package com.example.blesdk.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

/**
 * One advertisement seen by the Android scanner.
 */
public class ScanResult {
    private final android.bluetooth.le.ScanResult result;

    /**
     * Package-private, so only scan-package code can create a wrapper.
     */
    ScanResult(android.bluetooth.le.ScanResult result) {
        this.result = result;
    }

    public BluetoothDevice getDevice() {
        return result.getDevice();
    }

    public int getRssi() {
        return result.getRssi();
    }

    public ScanRecord getScanRecord() {
        return result.getScanRecord();
    }
}
