package com.lanriren.ble.base.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.util.List;

/** What a scan reports: its start and stop, each advertisement (raw and parsed), batches and failures. */
public interface ScanWrapperCallback {
    void onStart();

    void onStop();

    void onParsedData(BluetoothDevice device, ScanRecord scanRecord);

    void onBatchScanResults(List<ScanResult> results);

    void onScanFailed(int errorCode);

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
