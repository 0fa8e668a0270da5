package com.example.blesdk.bean.function;

public class MuslimGoalModeBean {
    /**
     * Goal and mode start at 0; the setters accept any int.
     */
    private int muslimGoal;//目标值
    private int muslimMode;//模式

    public int getMuslimGoal() {
        return muslimGoal;
    }

    public void setMuslimGoal(int muslimGoal) {
        this.muslimGoal = muslimGoal;
    }

    public int getMuslimMode() {
        return muslimMode;
    }

    public void setMuslimMode(int muslimMode) {
        this.muslimMode = muslimMode;
    }
}
