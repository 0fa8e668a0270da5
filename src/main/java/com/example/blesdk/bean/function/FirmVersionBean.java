/*
 * Holds a device's identifying strings (deviceNo, deviceClazz and uiVersion) and three integers
 * for screen type, width and height. Every accessor stores or returns its field exactly as given.
 */
package com.example.blesdk.bean.function;

public class FirmVersionBean {
    private String deviceNo;
    private String deviceClazz;
    private String uiVersion;
    private int screenType;
    private int screenWidth;
    private int screenHeight;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setDeviceClazz(String deviceClazz) {
        this.deviceClazz = deviceClazz;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        this.uiVersion = uiVersion;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    /**
     * Width and height are stored independently, with no check that either one is positive.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
