/*
 * Pairs a timeMin value with a stepFrequency reading as two plain int fields, both zero until set;
 * toString prints them on one line for logs.
 */
package com.example.blesdk.bean.sync;

public class StepFrequencyItemBean {
    private int timeMin;
    private int stepFrequency;

    public int getTimeMin() {
        return timeMin;
    }

    public void setTimeMin(int timeMin) {
        this.timeMin = timeMin;
    }

    public int getStepFrequency() {
        return stepFrequency;
    }

    public void setStepFrequency(int stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    @Override
    public String toString() {
        return "StepFrequencyItemBean{" +
                "timeMin=" + timeMin +
                ", stepFrequency=" + stepFrequency +
                '}';
    }
}
