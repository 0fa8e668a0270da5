/*
 * One shared instance maps each SDK ScanCallback to the platform callback that wraps it, which
 * lets stopScan find the matching scan. startScan wraps the callback, starts the scan, then
 * records the pair. Both methods synchronize on the instance, which guards the map.
 */
package com.example.blesdk.ble.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's scanner over the Android LE scanner of the default adapter, resolved at each start.
 */
public class BluetoothLeScannerCompat {
    private static BluetoothLeScannerCompat instance;
    /**
     * Keyed by the SDK callback, so a second startScan with the same callback replaces the stored
     * wrapper.
     */
    private final Map<ScanCallback, android.bluetooth.le.ScanCallback> running = new HashMap<>();

    public static synchronized BluetoothLeScannerCompat getScanner() {
        if (instance == null) instance = new BluetoothLeScannerCompat();
        return instance;
    }

    /**
     * Looks up the adapter on every call and throws IllegalStateException when there is no adapter
     * or no LE scanner.
     */
    private static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) throw new IllegalStateException("Bluetooth LE scanner unavailable");
        return scanner;
    }

    @SuppressLint("MissingPermission")
    public synchronized void startScan(List<ScanFilter> filters, ScanSettings settings, final ScanCallback callback) {
        android.bluetooth.le.ScanCallback real = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                callback.onScanResult(callbackType, new ScanResult(result));
            }

            @Override
            public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                // Batched results are passed on one by one, with callbackType fixed at 1.
                for (android.bluetooth.le.ScanResult r : results) callback.onScanResult(1, new ScanResult(r));
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanFailed(errorCode);
            }
        };
        // The scan starts before the pair is stored, so if leScanner throws, nothing is recorded.
        // Null settings are passed to the platform as null.
        leScanner().startScan(filters, settings == null ? null : settings.settings, real);
        running.put(callback, real);
    }

    @SuppressLint("MissingPermission")
    public synchronized void stopScan(ScanCallback callback) {
        // Removing the pair first means that a callback never started, or already stopped, does
        // nothing.
        android.bluetooth.le.ScanCallback real = running.remove(callback);
        if (real != null) leScanner().stopScan(real);
    }
}
