/*
 * Builds tasbih-target requests: a read query, or a write of the target and the enabled flag.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Tasbih target: read [01]; write {@code [02, target u16, enabled ? 1 : 0]}. */
public class MuslimTargetReq extends MixtureReq {
    public MuslimTargetReq() {
        super((byte) Constants.CMD_MUSLIM_TARGET);
        this.subData = new byte[]{0x01};
    }

    public MuslimTargetReq(int target, boolean enabled) {
        super((byte) Constants.CMD_MUSLIM_TARGET);
        // Target goes low byte first and only its low 16 bits are sent; e.g. 1000 (0x03E8) is sent
        // as E8 03.
        this.subData = new byte[]{0x02, (byte) target, (byte) (target >> 8), (byte) (enabled ? 1 : 0)};
    }
}
