package com.example.blesdk.bean.function;

public class MuslimFlashCountBean {
    private int goalFlashCount;//达到目标闪烁次数
    /**
     * Both counts start at 0 and are stored as given.
     */
    private int alarmFlashCount;

    public int getGoalFlashCount() {
        return goalFlashCount;
    }

    public void setGoalFlashCount(int goalFlashCount) {
        this.goalFlashCount = goalFlashCount;
    }

    public int getAlarmFlashCount() {
        return alarmFlashCount;
    }

    public void setAlarmFlashCount(int alarmFlashCount) {
        this.alarmFlashCount = alarmFlashCount;
    }
}
