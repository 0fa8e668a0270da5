/*
 * Builds the six-byte sedentary-reminder payload: StartEndTimeEntity writes the start and end
 * times at offset 0, then the weekday mask and cycle follow.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.entity.StartEndTimeEntity;

/** Sedentary reminder: {@code [sh, sm, eh, em, weekMask, cycle minutes]}. */
public class SetSitLongReq extends MixtureReq {
    public SetSitLongReq(StartEndTimeEntity time, byte weekMask, int cycle) {
        super((byte) Constants.CMD_SET_SIT_LONG);
        this.subData = new byte[6];
        time.write(subData, 0);
        subData[4] = weekMask;
        // Only the low byte of the cycle is sent, so it must stay within 0..255; 300 minutes would
        // go out as 44.
        subData[5] = (byte) cycle;
    }
}
