/*
 * No method here has a default, so an implementation must supply all fourteen: three run-level
 * signals and eleven record handlers. Each record handler takes a List of one sync bean type.
 * Nothing in the interface fixes the order of calls or how often a handler fires per run.
 */
package com.example.blesdk.callback;

import com.example.blesdk.bean.sync.BloodOxySyncBean;
import com.example.blesdk.bean.sync.BloodPressSyncBean;
import com.example.blesdk.bean.sync.BloodSugarSyncBean;
import com.example.blesdk.bean.sync.BodyTempSyncBean;
import com.example.blesdk.bean.sync.BreatheSyncBean;
import com.example.blesdk.bean.sync.HeartRateSyncBean;
import com.example.blesdk.bean.sync.HrvSyncBean;
import com.example.blesdk.bean.sync.MuslimCountSyncBean;
import com.example.blesdk.bean.sync.PressureSyncBean;
import com.example.blesdk.bean.sync.SleepSyncBean;
import com.example.blesdk.bean.sync.StepSyncBean;

import java.util.List;

/**
 * Listener of SyncJLDataService: progress, end, error, and the records of each history type.
 */
public interface HealthDataSyncCallback {
    /**
     * Progress arrives as a plain int, and this interface fixes no range for it.
     */
    void onSyncProgress(int progress);

    void onSyncFinish();

    /**
     * Failure carries only an int code, with no exception or message.
     */
    void onSyncError(int errorCode);

    void onSyncHr(List<HeartRateSyncBean> data);

    void onSyncBp(List<BloodPressSyncBean> data);

    void onSyncBo(List<BloodOxySyncBean> data);

    void onSyncSleep(List<SleepSyncBean> data);

    void onSyncStep(List<StepSyncBean> data);

    void onSyncHrv(List<HrvSyncBean> data);

    void onSyncPressure(List<PressureSyncBean> data);

    void onSyncTemp(List<BodyTempSyncBean> data);

    void onSyncBreath(List<BreatheSyncBean> data);

    void onSyncBloodSugar(List<BloodSugarSyncBean> data);

    void onSyncMuslimCount(List<MuslimCountSyncBean> data);
}
