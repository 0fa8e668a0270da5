package com.lanriren.ble.base.communication.rsp;

/** A camera-remote action from the ring: {@code [action]}. */
public class CameraNotifyRsp extends BaseRspCmd {
    private int action;

    @Override
    public boolean acceptData(byte[] data) {
        action = data[0] & 0xFF;
        return false;
    }

    public int getAction() {
        return action;
    }
}
