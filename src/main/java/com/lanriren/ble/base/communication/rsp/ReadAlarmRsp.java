package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.entity.AlarmEntity;

/** One alarm or drink-reminder slot, in AlarmEntity's wire form. */
public class ReadAlarmRsp extends BaseRspCmd {
    private AlarmEntity alarmEntity;

    @Override
    public boolean acceptData(byte[] data) {
        alarmEntity = AlarmEntity.fromBytes(data);
        return false;
    }

    public AlarmEntity getAlarmEntity() {
        return alarmEntity;
    }
}
