/*
 * Builds a request to read one alarm slot; only the low byte of the index is sent.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class ReadAlarmReq extends MixtureReq {
    public ReadAlarmReq(int index) {
        super((byte) Constants.CMD_READ_ALARM);
        this.subData = new byte[]{(byte) index};
    }
}
