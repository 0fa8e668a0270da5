/*
 * Plain holder whose six fields are written and read only through its accessors, with no
 * validation, so a null name or MAC and any rssi or pidType value are kept as given.
 */
package com.example.blesdk.ble.bean;

/**
 * A ring found by the scan or named by the app: name, MAC, signal and advertised model.
 */
public class BleDevice {
    private String bleName;
    private String bleMac;
    private int bleRssi;
    /**
     * Kept as a string, and nothing in this class parses or checks it.
     */
    private String rawDataFlag;
    /**
     * Stored apart from bleMac, and nothing here keeps the two in agreement.
     */
    private String bleDeviceId;
    private int pidType;

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public int getBleRssi() {
        return bleRssi;
    }

    public void setBleRssi(int bleRssi) {
        this.bleRssi = bleRssi;
    }

    public String getRawDataFlag() {
        return rawDataFlag;
    }

    public void setRawDataFlag(String rawDataFlag) {
        this.rawDataFlag = rawDataFlag;
    }

    public void setBleDeviceId(String bleDeviceId) {
        this.bleDeviceId = bleDeviceId;
    }

    public void setPidType(int pidType) {
        this.pidType = pidType;
    }
}
