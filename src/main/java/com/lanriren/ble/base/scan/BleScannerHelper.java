/*
 * Runs one BLE scan at a time through the platform scanner and forwards each result to a
 * ScanWrapperCallback, both raw and parsed by ScanRecord. scanDevice wraps the caller's callback
 * in a platform ScanCallback and keeps both in fields, which stopScan reads and clears. Starting a
 * scan stops the running one first. Every reported device address is collected in a set, which
 * removeSystemBle uses to choose the system bonds to remove; removeMacSystemBond removes one bond
 * by address.
 */
package com.lanriren.ble.base.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** BLE scanning for rings, and removal of the system bonds of rings. */
public final class BleScannerHelper {
    private static final String TAG = "BleScannerHelper";
    private static final BleScannerHelper INSTANCE = new BleScannerHelper();
    /** Addresses of the devices scans have reported. */
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    /**
     * scanDevice sets active and wrapper together and stopScan clears them together; active is the
     * platform callback that stopScan must hand back to the scanner.
     */
    private ScanCallback active;
    private ScanWrapperCallback wrapper;

    public static BleScannerHelper getInstance() {
        return INSTANCE;
    }

    /** Scans (for {@code service} only, when given) until {@link #stopScan}; a running scan is stopped first. */
    public void scanDevice(Context context, UUID service, ScanWrapperCallback callback) {
        // Stopping first lets the previous caller hear onStop and unregisters its platform
        // callback before the fields are overwritten.
        stopScan(context);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // With no adapter or no scanner, the failure is reported before onStart and the fields
            // stay null, so a later stopScan does nothing.
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        List<ScanFilter> filters = service == null ? null
                : Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(service)).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        wrapper = callback;
        active = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                report(callback, result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // A batch is passed on whole, then each of its results goes through report, so
                // onLeScan and onParsedData also see batched devices.
                callback.onBatchScanResults(results);
                for (ScanResult r : results) {
                    report(callback, r);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanFailed(errorCode);
            }
        };
        callback.onStart();
        scanner.startScan(filters, settings, active);
    }

    private void report(ScanWrapperCallback callback, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        // Nothing here removes addresses, so removeSystemBle covers every device reported since
        // the helper was created.
        seen.add(device.getAddress());
        // The record can be null; parseFromBytes then returns an empty record.
        byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        callback.onLeScan(device, result.getRssi(), bytes);
        callback.onParsedData(device, ScanRecord.parseFromBytes(bytes));
    }

    public void stopScan(Context context) {
        // Copying and clearing first makes a second stopScan return at the null check, so onStop
        // fires once per scan.
        ScanCallback cb = active;
        ScanWrapperCallback w = wrapper;
        active = null;
        wrapper = null;
        if (cb == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(cb);
        }
        // onStop is reached even when the scanner is gone and the platform stop could not be
        // issued.
        w.onStop();
    }

    /** Removes the system bond with {@code mac}; false when there was none or the system refused. */
    public boolean removeMacSystemBond(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && removeBond(adapter.getRemoteDevice(mac));
    }

    /** Removes the system bonds of every bonded device a scan has reported. */
    public void removeSystemBle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBondedDevices() == null) {
            return;
        }
        // Only bonded devices that some scan reported are unbonded; all others keep their bonds.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (seen.contains(device.getAddress())) {
                removeBond(device);
            }
        }
    }

    private static boolean removeBond(BluetoothDevice device) {
        // An unbonded device returns false without calling the platform.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            return false;
        }
        try {
            // removeBond is hidden from the SDK, so it is reached by name
            return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "removeBond failed for " + device.getAddress() + ": " + e);
            return false;
        }
    }
}
