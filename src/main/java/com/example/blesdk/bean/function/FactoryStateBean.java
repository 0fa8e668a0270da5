/*
 * Holds three int state codes, each 0 until set. The is-prefixed getters return the raw int rather
 * than a boolean, so callers must compare the code themselves.
 */
package com.example.blesdk.bean.function;

/**
 * 产测状态
 */
public class FactoryStateBean {

    private int isGsensorState;//gSensor状态

    private int isHeartState;//心率状态

    private int isWearState;//佩戴状态

    public int isGsensorState() {
        return isGsensorState;
    }

    public void setGsensorState(int gsensorState) {
        isGsensorState = gsensorState;
    }

    public int isHeartState() {
        return isHeartState;
    }

    public void setHeartState(int heartState) {
        isHeartState = heartState;
    }

    public int isWearState() {
        return isWearState;
    }

    public void setWearState(int wearState) {
        isWearState = wearState;
    }
}
