package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.entity.AlarmEntity;

/** Writes one alarm slot in its wire form (see AlarmEntity). */
public class SetAlarmReq extends MixtureReq {
    public SetAlarmReq(AlarmEntity entity) {
        super((byte) Constants.CMD_SET_ALARM);
        this.subData = entity.toBytes();
    }
}
