package com.lanriren.ble.base.bluetooth;

/** The ring the SDK is bound to: its address and name, kept from the last link until reset. */
public final class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    private String deviceAddress;
    private String deviceName;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    synchronized void setDevice(String address, String name) {
        deviceAddress = address;
        if (name != null) {
            deviceName = name;
        }
    }

    public synchronized void reSet() {
        deviceAddress = null;
        deviceName = null;
    }
}
