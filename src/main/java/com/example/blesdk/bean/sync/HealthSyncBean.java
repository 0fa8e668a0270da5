/*
 * Summary of what a device reports as available to sync: an int total count and one boolean flag
 * per data kind (step, sleep, heart rate, blood pressure, blood oxygen, body temperature, breathe,
 * ECG, sport). Every flag defaults to false and each is set on its own. toString prints every
 * field for logging.
 */
package com.example.blesdk.bean.sync;

public class HealthSyncBean {

    /**
     * Stored as given; nothing here checks it against the flags, so a count above 0 with all flags
     * false is possible.
     */
    private int totalDataCount;


    /**
     * Getters keep the field's "isHas" prefix (isHasStepData()), while setters drop the "is"
     * (setHasStepData), so search by both forms when renaming.
     */
    private boolean isHasStepData;
    private boolean isHasSleepData;
    private boolean isHasHrData;
    private boolean isHasBloodPressData;
    private boolean isHasBloodOxyData;
    private boolean isHasBodyTempData;
    private boolean isHasBreatheData;
    private boolean isHasEcgData;
    private boolean isHasSportData;

    public int getTotalDataCount() {
        return totalDataCount;
    }

    public void setTotalDataCount(int totalDataCount) {
        this.totalDataCount = totalDataCount;
    }

    public boolean isHasStepData() {
        return isHasStepData;
    }

    /**
     * Overwrites the flag directly; there is no link to totalDataCount.
     */
    public void setHasStepData(boolean hasStepData) {
        isHasStepData = hasStepData;
    }

    public boolean isHasSleepData() {
        return isHasSleepData;
    }

    public void setHasSleepData(boolean hasSleepData) {
        isHasSleepData = hasSleepData;
    }

    public boolean isHasHrData() {
        return isHasHrData;
    }

    public void setHasHrData(boolean hasHrData) {
        isHasHrData = hasHrData;
    }

    public boolean isHasBloodPressData() {
        return isHasBloodPressData;
    }

    public void setHasBloodPressData(boolean hasBloodPressData) {
        isHasBloodPressData = hasBloodPressData;
    }

    public boolean isHasBloodOxyData() {
        return isHasBloodOxyData;
    }

    public void setHasBloodOxyData(boolean hasBloodOxyData) {
        isHasBloodOxyData = hasBloodOxyData;
    }

    public boolean isHasBodyTempData() {
        return isHasBodyTempData;
    }

    public void setHasBodyTempData(boolean hasBodyTempData) {
        isHasBodyTempData = hasBodyTempData;
    }

    public boolean isHasBreatheData() {
        return isHasBreatheData;
    }

    public void setHasBreatheData(boolean hasBreatheData) {
        isHasBreatheData = hasBreatheData;
    }

    public boolean isHasEcgData() {
        return isHasEcgData;
    }

    public void setHasEcgData(boolean hasEcgData) {
        isHasEcgData = hasEcgData;
    }

    public boolean isHasSportData() {
        return isHasSportData;
    }

    public void setHasSportData(boolean hasSportData) {
        isHasSportData = hasSportData;
    }

    @Override
    public String toString() {
        // Includes the count and all nine flags in declaration order.
        return "HealthSyncBean{" +
                "totalDataCount=" + totalDataCount +
                ", isHasStepData=" + isHasStepData +
                ", isHasSleepData=" + isHasSleepData +
                ", isHasHrData=" + isHasHrData +
                ", isHasBloodPressData=" + isHasBloodPressData +
                ", isHasBloodOxyData=" + isHasBloodOxyData +
                ", isHasBodyTempData=" + isHasBodyTempData +
                ", isHasBreatheData=" + isHasBreatheData +
                ", isHasEcgData=" + isHasEcgData +
                ", isHasSportData=" + isHasSportData +
                '}';
    }
}
