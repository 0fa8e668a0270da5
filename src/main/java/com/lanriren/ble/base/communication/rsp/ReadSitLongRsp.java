/*
 * Parses the sedentary-reminder read in the same six-byte layout that SetSitLongReq writes. The
 * window comes from StartEndTimeEntity at offset 0, followed by the mask and the cycle.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.entity.StartEndTimeEntity;

/** {@code [sh, sm, eh, em, weekMask, cycle minutes]}. */
public class ReadSitLongRsp extends BaseRspCmd {
    private StartEndTimeEntity startEndTimeEntity;
    private byte weekMask;
    private int cycle;

    @Override
    public boolean acceptData(byte[] data) {
        startEndTimeEntity = StartEndTimeEntity.fromBytes(data, 0);
        // The mask stays a signed byte, so it can go straight back into SetSitLongReq's byte
        // parameter.
        weekMask = data[4];
        // The cycle is unsigned, so 0xC8 reads as 200 minutes rather than -56.
        cycle = data[5] & 0xFF;
        return false;
    }

    public StartEndTimeEntity getStartEndTimeEntity() {
        return startEndTimeEntity;
    }

    public byte getWeekMask() {
        return weekMask;
    }

    public int getCycle() {
        return cycle;
    }
}
