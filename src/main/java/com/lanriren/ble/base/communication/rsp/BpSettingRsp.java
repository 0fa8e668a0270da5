/*
 * Parses the blood-pressure schedule reply: byte 1 is the switch (on only if it is 1),
 * StartEndTimeEntity reads the time window from bytes 2..5, and byte 6 gives the multiple,
 * unsigned.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.entity.StartEndTimeEntity;

/** {@code [sub, on, sh, sm, eh, em, multiple]}. */
public class BpSettingRsp extends MixtureRsp {
    private boolean enable;
    private StartEndTimeEntity time;
    private int multiple;

    @Override
    protected void readSubData(byte[] data) {
        enable = data[1] == 1;
        time = StartEndTimeEntity.fromBytes(data, 2);
        multiple = data[6] & 0xFF;
    }

    public boolean isEnable() {
        return enable;
    }

    public StartEndTimeEntity getTime() {
        return time;
    }

    public int getMultiple() {
        return multiple;
    }
}
