/*
 * Decodes a blood sugar/lipids setting reply. Byte 0 is the type and byte 1 is the read flag, and
 * the remaining fields are filled only when that flag is 1. How bytes 3 and 4 are used depends on
 * the type.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.util.Arrays;

public class BloodSugarLipidsSettingRsp extends BaseRspCmd {
    private boolean read;
    private byte type;
    private boolean isEnable;
    private int value;
    private int interval;
    private int startInterval;


    public boolean isEnable() {
        return isEnable;
    }

    public int getValue() {
        return value;
    }

    public byte getType() {
        return type;
    }

    @Override
    public boolean acceptData(byte[] data) {
        read = data[1] == 1;
        // When the flag is not 1, every other field keeps its earlier value, so isRead tells
        // whether the getters reflect this packet.
        if(read) {
            type = data[0];
            isEnable = data[2] == 1;
            // Type 0x03 stores bytes 3 and 4 as signed bytes, so 0x80 reads as -128. Other types
            // combine bytes 3-4 through ByteUtil.bytesToInt into value.
            if(type == 0x03){
                interval = data[3];
                startInterval = data[4];
            }else{
                this.value = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 3, 5));
            }
        }
        // Returns false for every payload.
        return false;
    }

    public int getStartInterval() {
        return startInterval;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public String toString() {
        return "BloodSugarLipidsSettingRsp{" +
                "read=" + read +
                ", type=" + type +
                ", isEnable=" + isEnable +
                ", value=" + value +
                ", interval=" + interval +
                ", startInterval=" + startInterval +
                '}';
    }
}
