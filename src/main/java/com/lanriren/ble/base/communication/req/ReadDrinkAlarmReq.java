/*
 * Builds a request to read one drink-reminder slot, with the low byte of the index as its payload.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class ReadDrinkAlarmReq extends MixtureReq {
    public ReadDrinkAlarmReq(int index) {
        super((byte) Constants.CMD_READ_DRINK);
        this.subData = new byte[]{(byte) index};
    }
}
