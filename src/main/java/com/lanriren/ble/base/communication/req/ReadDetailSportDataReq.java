package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Step details of one day, 15-minute slots {@code from..to} (0..95): {@code [day, from, to]}. */
public class ReadDetailSportDataReq extends MixtureReq {
    public ReadDetailSportDataReq(int day, int from, int to) {
        super((byte) Constants.CMD_DETAIL_SPORT);
        this.subData = new byte[]{(byte) day, (byte) from, (byte) to};
    }
}
