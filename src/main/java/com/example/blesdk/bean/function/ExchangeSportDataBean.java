/*
 * Carries one exchanged sport record made of counts, pace and timing figures plus finish and map
 * flags. It has no logic: every setter stores its argument as given and no field is derived from
 * another. Unset numbers stay 0 and flags stay false.
 */
package com.example.blesdk.bean.function;

public class ExchangeSportDataBean {
    private boolean isFinish;
    private int timeLen;
    private int step;
    private int distance;
    /**
     * Calories and both pace values are longs while steps and distance are ints, so code copying
     * values in or out must keep the long width to avoid truncation.
     */
    private long cal;
    private long paceKm;
    private long paceImp;
    /**
     * Stored only; nothing here compares it with step or orders records by it.
     */
    private int stepSeq;
    private long startTime;
    private boolean isHasMap;


    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getCal() {
        return cal;
    }

    public void setCal(long cal) {
        this.cal = cal;
    }

    public long getPaceKm() {
        return paceKm;
    }

    public void setPaceKm(long paceKm) {
        this.paceKm = paceKm;
    }

    public long getPaceImp() {
        return paceImp;
    }

    public void setPaceImp(long paceImp) {
        this.paceImp = paceImp;
    }

    public int getStepSeq() {
        return stepSeq;
    }

    public void setStepSeq(int stepSeq) {
        this.stepSeq = stepSeq;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isHasMap() {
        return isHasMap;
    }

    public void setHasMap(boolean hasMap) {
        isHasMap = hasMap;
    }
}
