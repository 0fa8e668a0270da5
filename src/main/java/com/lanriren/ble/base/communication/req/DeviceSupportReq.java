/*
 * Builds a read request with no payload; subData stays null, so every payload byte of the frame is
 * zero.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class DeviceSupportReq extends MixtureReq {
    private DeviceSupportReq() {
        super((byte) Constants.CMD_DEVICE_SUPPORT);
    }

    public static DeviceSupportReq getReadInstance() {
        return new DeviceSupportReq();
    }
}
