/*
 * Parses a blood-oxygen monitoring setting reply: byte 1 equal to exactly 1 means enabled, and
 * byte 2 is kept as the raw signed interval byte.
 */
package com.lanriren.ble.base.communication.rsp;

/**
 * 隔空设置血氧监测间隔
 */
public class BloodOxygenSettingRsp extends MixtureRsp {
    private boolean isEnable;
    private byte interval;


    @Override
    protected void readSubData(byte[] data) {
        isEnable = data[1] == 1;
        interval = data[2];
    }

    public boolean isEnable(){
        return isEnable;
    }

    public byte getInterval(){
        return interval;
    }
}
