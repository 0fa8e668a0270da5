/*
 * Parses the battery-saving reply after MixtureRsp stores the sub-type; byte 1 is kept raw and
 * counts as on only when it equals 1.
 */
package com.lanriren.ble.base.communication.rsp;

/** {@code [sub, on]}. */
public class BatterySavingRsp extends MixtureRsp {
    private int responseInt;

    @Override
    protected void readSubData(byte[] data) {
        responseInt = data[1] & 0xFF;
    }

    public boolean isOpen() {
        return responseInt == 1;
    }

    public int getResponseInt() {
        return responseInt;
    }

    /**
     * For example, this produces {"sub":2,"open":true}.
     */
    public String getJson() {
        return "{\"sub\":" + subType + ",\"open\":" + isOpen() + "}";
    }
}
