/*
 * Parses the tasbih goal reply: ByteUtil.toInt reads a two-byte target from offset 1, and the
 * enabled byte sits at offset 3.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

/** {@code [sub, target u16, enabled]}. */
public class MuslimTargetRsp extends MixtureRsp {
    private int muslimTarget;
    private int muslimTargetEnable;

    @Override
    protected void readSubData(byte[] data) {
        muslimTarget = ByteUtil.toInt(data, 1, 2);
        muslimTargetEnable = data[3] & 0xFF;
    }

    public int getMuslimTarget() {
        return muslimTarget;
    }

    /**
     * Returns the raw unsigned byte (0..255), not a boolean.
     */
    public int isMuslimTargetEnable() {
        return muslimTargetEnable;
    }
}
