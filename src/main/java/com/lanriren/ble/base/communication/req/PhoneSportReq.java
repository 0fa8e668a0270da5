package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Phone-led workout control: {@code [status (1 start, 2 pause, 3 resume, 4 end), sport type]}. */
public class PhoneSportReq extends MixtureReq {
    private PhoneSportReq(byte status, byte type) {
        super((byte) Constants.CMD_PHONE_SPORT);
        this.subData = new byte[]{status, type};
    }

    public static PhoneSportReq getSportStatus(byte status, byte type) {
        return new PhoneSportReq(status, type);
    }
}
