/*
 * Holds one resistance setting as an int on top of BaseReminderBean; it starts at 1, and the
 * setter stores any value without a range check.
 */
package com.example.blesdk.bean.function;

/**
 * Resistance setting
 */
public class VaperPowerOHMBean extends BaseReminderBean {
    private int powerOHM = 1;

    public int getPowerOHM() {
        return powerOHM;
    }

    public void setPowerOHM(int powerOHM) {
        this.powerOHM = powerOHM;
    }

    @Override
    public String toString() {
        return "VaperPowerOHMBean{" +
                "powerOHM=" + powerOHM +
                '}';
    }
}
