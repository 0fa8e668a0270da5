package com.example.blesdk.ble.scan;

/**
 * Receives the results of BluetoothLeScannerCompat.
 */
public abstract class ScanCallback {
    public void onScanResult(int callbackType, ScanResult result) {
    }

    public void onScanFailed(int errorCode) {
    }
}
