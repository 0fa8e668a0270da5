/*
 * Adds alarm-specific state to the shared reminder time window: a label, a repeat array, a
 * delayed-reminder switch, an id, and three flags marking the alarm as deleted, added or edited.
 * Start and end times go through the inherited setters, so their range checks apply here too.
 */
package com.example.blesdk.bean.function;

import java.util.Arrays;

/**
 * : 闹钟bean
 */
public class AlarmRemainderBean extends BaseReminderBean {
    /**
     * 闹钟标签
     */
    private String alarmTag;
    /**
     * 重复
     */
    private int[] repeatModel;
    /**
     * 是否延迟提醒
     */
    private boolean isDelayRemain = true;
    /**
     * 闹钟id
     */
    private int alarmId = -1;
    /**
     * 是否删除
     */
    private boolean isDelete = false;
    /**
     * 是否新增
     */
    private boolean isAdd = false;
    /**
     * 是否编辑
     */
    private boolean isEdit = false;

    public String getAlarmTag() {
        return alarmTag;
    }

    public void setAlarmTag(String alarmTag) {
        this.alarmTag = alarmTag;
    }

    /**
     * Returns the stored array itself, not a copy. The same holds for the array passed to
     * setRepeatModel, so later changes to it are seen by this bean.
     */
    public int[] getRepeatModel() {
        return repeatModel;
    }

    public void setRepeatModel(int[] repeatModel) {
        this.repeatModel = repeatModel;
    }

    public boolean isDelayRemain() {
        return isDelayRemain;
    }

    public void setDelayRemain(boolean delayRemain) {
        isDelayRemain = delayRemain;
    }

    /**
     * Returns -1 until setAlarmId is called, because the field starts at -1.
     */
    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public String toString() {
        // The base fields are private, so they are read through the inherited getters. A null
        // repeatModel prints as null through Arrays.toString.
        return "DrinkReminderBean{" +
                "isOpen=" + isOpen() +
                "startHour=" + getStartHour() +
                "startMin=" + getStartMin() +
                "endHour=" + getEndHour() +
                "endMin=" + getEndMin() +
                "alarmTag=" + alarmTag +
                "alarmId=" + alarmId +
                "isDelete=" + isDelete +
                "isEdit=" + isEdit +
                "isAdd=" + isAdd +
                "repeatModel=" + Arrays.toString(repeatModel) +
                "isDelayRemain=" + isDelayRemain +
                '}';
    }
}
