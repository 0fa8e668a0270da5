package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Starts ([1]) or stops ([0]) the ring's sensor calibration. */
public class CalibrationReq extends MixtureReq {
    public CalibrationReq(boolean start) {
        super((byte) Constants.CMD_CALIBRATION);
        this.subData = new byte[]{(byte) (start ? 1 : 0)};
    }
}
