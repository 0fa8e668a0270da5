/*
 * Builds the fixed request with the single payload byte 01 under the find-device command.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Makes the ring vibrate. */
public class FindDeviceReq extends MixtureReq {
    public FindDeviceReq() {
        super((byte) Constants.CMD_FIND_DEVICE);
        this.subData = new byte[]{0x01};
    }
}
