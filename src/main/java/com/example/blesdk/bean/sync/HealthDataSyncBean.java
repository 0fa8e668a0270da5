/*
 * Carries one batch of synced health data. dataType is an int, and separate typed lists hold step,
 * heart rate, blood pressure, blood oxygen, temperature, breath, JL step and pressure entries,
 * plus one muslim count object. Nothing here ties dataType to which list is filled. Every list is
 * null until its setter runs, so readers must null-check.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class HealthDataSyncBean {
    /**
     * A plain int with no validation; callers decide which of the lists it goes with.
     */
    private int dataType;
    /**
     * Getters return the stored list reference itself, so changes a caller makes to it are seen by
     * every holder of this bean.
     */
    private List<StepPartData> stepPartData;
    private List<HrPartData> hrPartData;
    private List<BpPartData> bpPartData;
    private List<BoPartData> boPartData;
    private List<TempPartData> tempPartData;
    private List<BreathPartData> breathPartData;
    /**
     * JL 计步
     */
    private List<JLStepSyncBean> stepJLPartData;
    /**
     * 压力数据
     */
    private List<PressurePartData> pressurePartData;
    /**
     * 穆斯林数据
     */
    private MuslimCountItemBean muslimCountPartData;

    /**
     * Unlike the other parts this is a single object, not a list; it is null until set.
     */
    public MuslimCountItemBean getMuslimCountPartData() {
        return muslimCountPartData;
    }

    public void setMuslimCountPartData(MuslimCountItemBean muslimCountPartData) {
        this.muslimCountPartData = muslimCountPartData;
    }

    public List<PressurePartData> getPressurePartData() {
        return pressurePartData;
    }

    public void setPressurePartData(List<PressurePartData> pressurePartData) {
        this.pressurePartData = pressurePartData;
    }

    public List<JLStepSyncBean> getStepJLPartData() {
        return stepJLPartData;
    }

    public void setStepJLPartData(List<JLStepSyncBean> stepJLPartData) {
        this.stepJLPartData = stepJLPartData;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public List<StepPartData> getStepPartData() {
        return stepPartData;
    }

    public void setStepPartData(List<StepPartData> stepPartData) {
        this.stepPartData = stepPartData;
    }

    public List<HrPartData> getHrPartData() {
        return hrPartData;
    }

    public void setHrPartData(List<HrPartData> hrPartData) {
        this.hrPartData = hrPartData;
    }

    public List<BpPartData> getBpPartData() {
        return bpPartData;
    }

    public void setBpPartData(List<BpPartData> bpPartData) {
        this.bpPartData = bpPartData;
    }

    public List<BoPartData> getBoPartData() {
        return boPartData;
    }

    public void setBoPartData(List<BoPartData> boPartData) {
        this.boPartData = boPartData;
    }

    public List<TempPartData> getTempPartData() {
        return tempPartData;
    }

    public void setTempPartData(List<TempPartData> tempPartData) {
        this.tempPartData = tempPartData;
    }

    public List<BreathPartData> getBreathPartData() {
        return breathPartData;
    }

    public void setBreathPartData(List<BreathPartData> breathPartData) {
        this.breathPartData = breathPartData;
    }

    @Override
    public String toString() {
        // Prints only dataType; none of the list contents appear in logs.
        return "HealthDataSyncBean{" +
                "dataType=" + dataType +
                '}';
    }
}
