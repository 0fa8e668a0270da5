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

    public String getDeviceClazz() {
        return deviceClazz;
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

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
