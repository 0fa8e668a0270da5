/*
 * Plain mutable holder of four dial display settings. Their defaults (position 0, types 1 and 8,
 * color "#000000") apply until a setter overwrites them, and no setter validates its input.
 */
package com.example.blesdk.bean.function;

public class CustomDialInfoBean {

    private int timePosition;
    private int timeUpType=1;
    private int timeDownType=8;
    /**
     * Kept as a text string and not parsed here, so whatever format the caller passes to setColor
     * is stored and printed as is.
     */
    private String color="#000000";//字体顏色

    public int getTimePosition() {
        return timePosition;
    }

    public void setTimePosition(int timePosition) {
        this.timePosition = timePosition;
    }

    public int getTimeUpType() {
        return timeUpType;
    }

    public void setTimeUpType(int timeUpType) {
        this.timeUpType = timeUpType;
    }

    public int getTimeDownType() {
        return timeDownType;
    }

    public void setTimeDownType(int timeDownType) {
        this.timeDownType = timeDownType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "CustomDialInfoBean{" +
                "timePosition=" + timePosition +
                ", timeUpType=" + timeUpType +
                ", timeDownType=" + timeDownType +
                ", color=" + color +
                '}';
    }
}
