/*
 * Reads the HRV switch from byte 1 after the sub-type; any value other than 1 means off.
 */
package com.lanriren.ble.base.communication.rsp;

/** {@code [sub, on]}. */
public class HRVSettingRsp extends MixtureRsp {
    private boolean enable;

    @Override
    protected void readSubData(byte[] data) {
        enable = data[1] == 1;
    }

    public boolean isEnable() {
        return enable;
    }
}
