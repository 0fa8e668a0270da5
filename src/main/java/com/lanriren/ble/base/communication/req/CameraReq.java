package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Camera remote: {@code [action]}, 4 enter, 5 keep alive, 6 exit. */
public class CameraReq extends MixtureReq {
    public CameraReq(byte action) {
        super((byte) Constants.CMD_CAMERA);
        this.subData = new byte[]{action};
    }
}
