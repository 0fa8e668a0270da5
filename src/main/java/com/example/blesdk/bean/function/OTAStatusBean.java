package com.example.blesdk.bean.function;

/**
 * OTA升级状态
 */
public class OTAStatusBean {

    private int otaStatus;

    /**
     * Set apart from otaStatus; this class does not keep the two consistent.
     */
    private boolean isOtaComplete;//标识固件传输完成

    public int getOtaStatus() {
        return otaStatus;
    }

    public void setOtaStatus(int otaStatus) {
        this.otaStatus = otaStatus;
    }

    public boolean isOtaComplete() {
        return isOtaComplete;
    }

    public void setOtaComplete(boolean otaComplete) {
        isOtaComplete = otaComplete;
    }

    @Override
    public String toString() {
        return "OTAStatusBean{" +
                "otaStatus=" + otaStatus +
                ", isOtaComplete=" + isOtaComplete +
                '}';
    }
}
