/*
 * Power-off command with a single payload byte, 0x01, sent under the CMD_POWER_OFF key.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class SimpleKeyPowerOffReq extends MixtureReq {
    public SimpleKeyPowerOffReq() {
        super((byte) Constants.CMD_POWER_OFF);
        this.subData = new byte[]{0x01};
    }
}
