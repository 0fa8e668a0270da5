/*
 * Splits a raw BLE advertisement into its length-prefixed AD structures and keeps the local name,
 * the 16-bit service UUIDs and the manufacturer data. The constructor is private, so
 * parseFromBytes is the only way to build one.
 */
package com.lanriren.ble.base.scan;

import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** An advertisement split into its AD structures: local name, 16-bit service UUIDs, manufacturer data. */
public class ScanRecord {
    private final byte[] bytes;
    private String deviceName;
    private final List<String> serviceUuids = new ArrayList<>();
    private final SparseArray<byte[]> manufacturerData = new SparseArray<>();

    private ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Parses the raw advertisement; a malformed tail is ignored. */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        ScanRecord r = new ScanRecord(bytes);
        int i = 0;
        while (bytes != null && i + 1 < bytes.length) {
            int len = bytes[i] & 0xFF;
            // A zero length, or a structure that runs past the array, ends parsing; fields already
            // read are kept.
            if (len == 0 || i + 1 + len > bytes.length) {
                break;
            }
            int type = bytes[i + 1] & 0xFF;
            int start = i + 2;
            int n = len - 1;
            if (type == 0x08 || type == 0x09) {
                // When both a short and a complete name appear, the later one wins.
                r.deviceName = new String(bytes, start, n, StandardCharsets.UTF_8);
            } else if (type == 0x02 || type == 0x03) {
                // Each UUID is two little-endian bytes placed into the Bluetooth base UUID, and a
                // lone odd byte is skipped. Example: 03 03 0D 18 gives
                // 0000180d-0000-1000-8000-00805f9b34fb.
                for (int k = start; k + 1 < start + n; k += 2) {
                    r.serviceUuids.add(String.format(Locale.US, "0000%04x-0000-1000-8000-00805f9b34fb",
                            (bytes[k] & 0xFF) | (bytes[k + 1] & 0xFF) << 8));
                }
            } else if (type == 0xFF && n >= 2) {
                byte[] data = new byte[n - 2];
                System.arraycopy(bytes, start + 2, data, 0, data.length);
                // The first two payload bytes form the little-endian company id that keys the
                // remaining bytes; a later entry with the same id replaces the earlier one.
                r.manufacturerData.put((bytes[start] & 0xFF) | (bytes[start + 1] & 0xFF) << 8, data);
            }
            i += 1 + len;
        }
        return r;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<String> getServiceUuids() {
        return serviceUuids;
    }

    public SparseArray<byte[]> getManufacturerData() {
        return manufacturerData;
    }
}
