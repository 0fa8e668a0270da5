package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.entity.AlarmEntity;

/** Writes one drink-reminder slot, same form as an alarm. */
public class SetDrinkAlarmReq extends MixtureReq {
    public SetDrinkAlarmReq(AlarmEntity entity) {
        super((byte) Constants.CMD_SET_DRINK);
        this.subData = entity.toBytes();
    }
}
