/*
 * Builds daily-goal requests under one command: a 14-byte write with sub-command 0x02 and five
 * packed goals, or a one-byte read with 0x01. GetTargetDataRsp parses the answer through
 * TargetSettingRsp and copies its sport minutes into a public field.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.rsp.TargetSettingRsp;
import com.lanriren.ble.base.communication.utils.ByteUtil;

/** Daily goals: {@code [02, steps u24, kcal u24, distance u24, sport minutes u16, sleep minutes u16]}; read: [01]. */
public class TargetSettingReq extends MixtureReq {
    private TargetSettingReq(byte[] subData) {
        super((byte) Constants.CMD_TARGET);
        this.subData = subData;
    }

    /**
     * The offsets follow the field widths, 1 + 3 + 3 + 3 + 2 + 2 = 14 bytes. Steps, kcal and
     * distance get three bytes each (up to 16777215), and sport and sleep minutes get two (up to
     * 65535).
     */
    public static TargetSettingReq getWriteInstance(int steps, int kcal, int distance, int sportMin, int sleepMin) {
        byte[] b = new byte[14];
        b[0] = 0x02;
        ByteUtil.putInt(b, 1, 3, steps);
        ByteUtil.putInt(b, 4, 3, kcal);
        ByteUtil.putInt(b, 7, 3, distance);
        ByteUtil.putInt(b, 10, 2, sportMin);
        ByteUtil.putInt(b, 12, 2, sleepMin);
        return new TargetSettingReq(b);
    }

    public static TargetSettingReq getReadInstance() {
        return new TargetSettingReq(new byte[]{0x01});
    }

    /** The goals read back; mSportTime mirrors the sport minutes. */
    public static class GetTargetDataRsp extends TargetSettingRsp {
        public int mSportTime;

        @Override
        public boolean acceptData(byte[] data) {
            // The parent stores the sub-type and sport minutes before mSportTime copies them; the
            // returned flag is false, because the reply is a single frame.
            boolean more = super.acceptData(data);
            mSportTime = getmSport();
            return more;
        }
    }
}
