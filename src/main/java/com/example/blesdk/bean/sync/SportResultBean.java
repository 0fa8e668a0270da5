/*
 * Holds one finished workout's totals and statistics as plain fields with getters and setters, and
 * offers static checks that map a viewType number to the metrics that apply to it. Nothing here
 * validates or derives values: every field keeps whatever a caller sets, and the numeric fields
 * default to zero. The static helpers read only their argument, so callers can pass getViewType()
 * or any other code. An unlisted code such as 0 returns false from every helper.
 */
package com.example.blesdk.bean.sync;

public class SportResultBean {
    private long startTime;
    private long endTime;
    //当次运动运动时间
    private int exerciseTime;
    private int height;
    private int barometricPressure;//摸高 计算的气压
    //运动参数获取
    private int cadence;// 三角步频
    private int workModel;
    private long step;
    private long distance;
    private long calorie;
    private int speed;
    private int pace;
    private int averageHr;
    private int maxHr;
    private int minHr;
    private int maxCadence;// 最大步频
    private int minCadence;// 最小步频
    private int maxPace;
    private int minPace;
    /**
     * Code read by the static helpers below. For example, 13 has steps and step frequency but no
     * pace or distance, while 4 and 14 have no steps, distance, pace or step frequency.
     */
    private int viewType;
    private int hrCount;
    private String newSportHrs;
    //配速集
    private String pacePerKmList;


    public String getPacePerKmList() {
        return pacePerKmList;
    }

    public void setPacePerKmList(String pacePerKmList) {
        this.pacePerKmList = pacePerKmList;
    }

    public int getHrCount() {
        return hrCount;
    }

    public void setHrCount(int hrCount) {
        this.hrCount = hrCount;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getExerciseTime() {
        return exerciseTime;
    }

    public void setExerciseTime(int exerciseTime) {
        this.exerciseTime = exerciseTime;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBarometricPressure() {
        return barometricPressure;
    }

    public void setBarometricPressure(int barometricPressure) {
        this.barometricPressure = barometricPressure;
    }

    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getWorkModel() {
        return workModel;
    }

    public void setWorkModel(int workModel) {
        this.workModel = workModel;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getCalorie() {
        return calorie;
    }

    public void setCalorie(long calorie) {
        this.calorie = calorie;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getAverageHr() {
        return averageHr;
    }

    public void setAverageHr(int averageHr) {
        this.averageHr = averageHr;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public int getMinHr() {
        return minHr;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getMinCadence() {
        return minCadence;
    }

    public void setMinCadence(int minCadence) {
        this.minCadence = minCadence;
    }

    public int getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(int maxPace) {
        this.maxPace = maxPace;
    }

    public int getMinPace() {
        return minPace;
    }

    public void setMinPace(int minPace) {
        this.minPace = minPace;
    }

    public String getNewSportHrs() {
        return newSportHrs;
    }

    public void setNewSportHrs(String newSportHrs) {
        this.newSportHrs = newSportHrs;
    }

    /**
     * Builds one line of text from the fields for logs; the two string fields are wrapped in
     * single quotes, and an unset one prints as null.
     */
    @Override
    public String toString() {
        return "SportResultBean{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", exerciseTime=" + exerciseTime +
                ", height=" + height +
                ", barometricPressure=" + barometricPressure +
                ", cadence=" + cadence +
                ", workModel=" + workModel +
                ", step=" + step +
                ", distance=" + distance +
                ", calorie=" + calorie +
                ", speed=" + speed +
                ", pace=" + pace +
                ", averageHr=" + averageHr +
                ", maxHr=" + maxHr +
                ", minHr=" + minHr +
                ", maxCadence=" + maxCadence +
                ", minCadence=" + minCadence +
                ", maxPace=" + maxPace +
                ", minPace=" + minPace +
                ", viewType=" + viewType +
                ", newSportHrs='" + newSportHrs + '\'' +
                ", pacePerKmList='" + pacePerKmList + '\'' +
                '}';
    }

    /**
     * True for codes 1, 2, 3, 5, 6, 7, 8, 11 and 12, so codes 4, 9, 10, 13 and 14 show no pace.
     */
    public static boolean viewTypeHavePace(int viewType) {
        return viewType == 1 || viewType == 2 || viewType == 3 || viewType == 5 || viewType == 6 || viewType == 7 || viewType == 8 || viewType == 11 || viewType == 12;
    }

    /**
     * True for 1, 5, 8, 9, 10, 11, 12 and 13. It shares no code with viewTypeNoStepFreq, and codes
     * 4 and 14 are in neither set, so both checks return false for them.
     */
    public static boolean viewTypeHaveStepFreq(int viewType) {
        return viewType == 1 || viewType == 5 || viewType == 8 || viewType == 9 || viewType == 10 || viewType == 11 || viewType == 12 || viewType == 13;
    }

    /**
     * True for 3, 4, 6, 7 and 14. Codes 3, 6 and 7 still pass viewTypeHavePace, so a view can show
     * pace without a step count.
     */
    public static boolean viewTypeNoStepNum(int viewType) {
        return viewType == 3 || viewType == 4 || viewType == 6 || viewType == 7 || viewType == 14;
    }

    /**
     * True for 2, 3, 6 and 7, and each of these also returns true from viewTypeHavePace.
     */
    public static boolean viewTypeNoStepFreq(int viewType) {
        return viewType == 2 || viewType == 3 || viewType == 6 || viewType == 7;
    }

    //没有距离
    public static boolean viewTypeNoDistance(int viewType) {
        // Code 13 is the only one here that still has a step count and step frequency.
        return viewType == 4 || viewType == 14 || viewType == 13;
    }

    /**
     * Codes 4 and 14 also return true from viewTypeNoStepNum and viewTypeNoDistance, and false
     * from viewTypeHavePace and viewTypeHaveStepFreq, so one check here covers all four.
     */
    public static boolean viewTypeNoAll(int viewType) {
        return viewType == 4 || viewType == 14;
    }
}
