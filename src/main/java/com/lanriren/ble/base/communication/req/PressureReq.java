/*
 * Builds a stress-history request whose single payload byte is the day offset; the rest of the
 * payload stays zero.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** Stress history of one day (0 = today). */
public class PressureReq extends MixtureReq {
    public PressureReq(byte dayOffset) {
        super((byte) Constants.CMD_PRESSURE_HISTORY);
        this.subData = new byte[]{dayOffset};
    }
}
