/*
 * Live sport values pushed from a device: time length, heart rate, steps, calories and distance.
 * They are held as boxed Integers starting at 0, so the getters return 0, not null, until a setter
 * runs.
 */
package com.example.blesdk.bean.sync;

/**
 * 运动数据
 */
public class SportDataPushBean {

    /**
     * Boxed type: a setter given null stores null, and unboxing that getter's result into an int
     * then throws NullPointerException.
     */
    private Integer tActivityTime = 0; //运动时间长度
    private Integer tActivityHr = 0; //心率
    private Integer tActivitySteps = 0; //步数
    private Integer tActivityCalorie = 0; //卡路里
    private Integer tActivityDistance = 0; //距离

    /**
     * Accessor names keep the field's leading "t" (gettActivityTime), so the usual getter naming
     * does not apply when binding by name.
     */
    public Integer gettActivityTime() {
        return tActivityTime;
    }

    public void settActivityTime(Integer tActivityTime) {
        this.tActivityTime = tActivityTime;
    }

    public Integer gettActivityHr() {
        return tActivityHr;
    }

    public void settActivityHr(Integer tActivityHr) {
        this.tActivityHr = tActivityHr;
    }

    public Integer gettActivitySteps() {
        return tActivitySteps;
    }

    public void settActivitySteps(Integer tActivitySteps) {
        this.tActivitySteps = tActivitySteps;
    }

    public Integer gettActivityCalorie() {
        return tActivityCalorie;
    }

    public void settActivityCalorie(Integer tActivityCalorie) {
        this.tActivityCalorie = tActivityCalorie;
    }

    public Integer gettActivityDistance() {
        return tActivityDistance;
    }

    public void settActivityDistance(Integer tActivityDistance) {
        this.tActivityDistance = tActivityDistance;
    }
}
