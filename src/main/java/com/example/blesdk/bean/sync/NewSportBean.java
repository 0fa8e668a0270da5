/*
 * Pairs a BleActivityMode sport type with a WorkoutControlType status. Both are object references
 * that stay null until their setters are called, so readers should check them.
 */
package com.example.blesdk.bean.sync;

import com.example.blesdk.utils.BleActivityMode;
import com.example.blesdk.utils.WorkoutControlType;

public class NewSportBean {
    private BleActivityMode sportType;
    private WorkoutControlType status;

    public BleActivityMode getSportType() {
        return sportType;
    }

    public void setSportType(BleActivityMode sportType) {
        this.sportType = sportType;
    }

    public WorkoutControlType getStatus() {
        return status;
    }

    public void setStatus(WorkoutControlType status) {
        this.status = status;
    }
}
