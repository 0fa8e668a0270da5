/*
 * One finished sport session. It holds scalar totals (start time, type, valid time, distance,
 * steps, calories) and four detail lists: metric pace, imperial pace, step frequency and heart
 * rate. Every field is set on its own with no checks or derivation. Each list stays null until
 * assigned.
 */
package com.example.blesdk.bean.sync;

import java.util.List;

public class SportItemBean {
    /**
     * 运动时间
     */
    private long sportTime;
    /**
     * 运动类型
     */
    private int sportType;
    /**
     * 有效总运动时间
     */
    private long totalSportTime;
    /**
     * 有效总运动的距离
     */
    private int totalDistance;
    /**
     * 总运动步数
     */
    private int totalStep;
    /**
     * 总运动热量
     */
    private int totalCalorie;

    /**
     * 公制配速数据
     */
    private List<MetricPaceItemBean> metricPaceItems;
    /**
     * 英制配速数据
     */
    private List<ImperialPaceItemBean> imperialPaceItems;
    /**
     * 步频数据
     */
    private List<StepFrequencyItemBean> stepFrequencyItems;
    /**
     * 心率数据集合
     */
    private List<SportHrItemBean> sportHrItems;

    public long getSportTime() {
        return sportTime;
    }

    public void setSportTime(long sportTime) {
        this.sportTime = sportTime;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public long getTotalSportTime() {
        return totalSportTime;
    }

    public void setTotalSportTime(long totalSportTime) {
        this.totalSportTime = totalSportTime;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(int totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public List<MetricPaceItemBean> getMetricPaceItems() {
        return metricPaceItems;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * here.
     */
    public void setMetricPaceItems(List<MetricPaceItemBean> metricPaceItems) {
        this.metricPaceItems = metricPaceItems;
    }

    public List<ImperialPaceItemBean> getImperialPaceItems() {
        return imperialPaceItems;
    }

    public void setImperialPaceItems(List<ImperialPaceItemBean> imperialPaceItems) {
        this.imperialPaceItems = imperialPaceItems;
    }

    public List<StepFrequencyItemBean> getStepFrequencyItems() {
        return stepFrequencyItems;
    }

    public void setStepFrequencyItems(List<StepFrequencyItemBean> stepFrequencyItems) {
        this.stepFrequencyItems = stepFrequencyItems;
    }

    public List<SportHrItemBean> getSportHrItems() {
        return sportHrItems;
    }

    public void setSportHrItems(List<SportHrItemBean> sportHrItems) {
        this.sportHrItems = sportHrItems;
    }

    @Override
    public String toString() {
        // Prints the scalars and then each list through its elements' toString. Metric and
        // imperial pace entries show index, pace and their unit flag; a null list prints as
        // "null".
        return "SportItemBean{" +
                "sportTime=" + sportTime +
                ", sportType=" + sportType +
                ", totalSportTime=" + totalSportTime +
                ", totalDistance=" + totalDistance +
                ", totalStep=" + totalStep +
                ", totalCalorie=" + totalCalorie +
                ", metricPaceItems=" + metricPaceItems +
                ", imperialPaceItems=" + imperialPaceItems +
                ", stepFrequencyItems=" + stepFrequencyItems +
                ", sportHrItems=" + sportHrItems +
                '}';
    }
}
