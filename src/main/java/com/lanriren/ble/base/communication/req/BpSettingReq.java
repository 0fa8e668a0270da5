/*
 * Builds automatic blood-pressure requests: a read query, or a seven-byte write holding the on
 * flag, the time window and a multiple byte.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.entity.StartEndTimeEntity;

/** Automatic blood pressure: {@code [02, on ? 1 : 0, sh, sm, eh, em, multiple]}; read: [01]. */
public class BpSettingReq extends MixtureReq {
    private BpSettingReq(byte[] subData) {
        super((byte) Constants.CMD_BP_SETTING);
        this.subData = subData;
    }

    public static BpSettingReq getWriteInstance(boolean on, StartEndTimeEntity time, int multiple) {
        byte[] b = new byte[7];
        b[0] = 0x02;
        b[1] = (byte) (on ? 1 : 0);
        // Fills bytes 2..5 with start hour, start minute, end hour and end minute.
        time.write(b, 2);
        // Only the low byte of multiple is sent.
        b[6] = (byte) multiple;
        return new BpSettingReq(b);
    }

    public static BpSettingReq getReadInstance() {
        return new BpSettingReq(new byte[]{0x01});
    }
}
