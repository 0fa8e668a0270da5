/*
 * Holds a power-level setting on top of BaseReminderBean: a type code, a count of supported
 * levels, the selected level and an int array of levels. The selected level starts at 1 and the
 * array starts null. No method checks that the selected level or the array length agrees with the
 * level count.
 */
package com.example.blesdk.bean.function;

import java.util.Arrays;

/**
 * Power level setting
 */
public class VaperPowerBean extends BaseReminderBean {
    private int vaperPowerType;
    /**
     * The number of supported levels
     */
    private int vaperPowerLevelNum;
    private int powerLevel = 1;
    /**
     * The setter keeps the caller's array and the getter hands back that same array, so changing
     * its elements from outside changes this bean.
     */
    private int[] vaperPowerLevel;

    public int getVaperPowerType() {
        return vaperPowerType;
    }

    public void setVaperPowerType(int vaperPowerType) {
        this.vaperPowerType = vaperPowerType;
    }

    public int getVaperPowerLevelNum() {
        return vaperPowerLevelNum;
    }

    public void setVaperPowerLevelNum(int vaperPowerLevelNum) {
        this.vaperPowerLevelNum = vaperPowerLevelNum;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public int[] getVaperPowerLevel() {
        return vaperPowerLevel;
    }

    public void setVaperPowerLevel(int[] vaperPowerLevel) {
        this.vaperPowerLevel = vaperPowerLevel;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or null when no array has been set; only this
        // class's four fields appear, none from BaseReminderBean.
        return "VaperPowerBean{" +
                "powerLevel=" + powerLevel +
                " vaperPowerType=" + vaperPowerType +
                " vaperPowerLevelNum=" + vaperPowerLevelNum +
                " vaperPowerLevel=" + Arrays.toString(vaperPowerLevel) +
                '}';
    }
}
