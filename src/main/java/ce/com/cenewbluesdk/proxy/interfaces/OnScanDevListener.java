package ce.com.cenewbluesdk.proxy.interfaces;

import android.bluetooth.le.ScanResult;

import ce.com.cenewbluesdk.entity.MyBleDevice;

import java.util.List;

/** Receives the watches a scan finds. */
public interface OnScanDevListener {
    /** A watch was seen: its scan result, every watch seen in this scan, and this one. */
    void onFindDevList(ScanResult scanResult, List<MyBleDevice> devices, MyBleDevice device);

    void onFindDev(ScanResult scanResult);
}
