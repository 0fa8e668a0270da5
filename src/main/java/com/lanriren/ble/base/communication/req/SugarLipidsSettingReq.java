/*
 * Builds sugar and lipids setting requests for CMD_SUGAR_LIPIDS, with the caller's type byte first
 * to select the encoding. A read sends the type then 0x01. A write sends the type, 0x02 and a
 * switch byte (on 0x01, off 0x00), then the interval.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.utils.ByteUtil;

public class SugarLipidsSettingReq extends MixtureReq {

    private SugarLipidsSettingReq(byte type) {
        super((byte) Constants.CMD_SUGAR_LIPIDS);
        this.subData = new byte[]{type,0x01};
    }

    private SugarLipidsSettingReq(byte type,boolean on,int interval) {
        super((byte) Constants.CMD_SUGAR_LIPIDS);
        // Type 0x03 carries the interval as one byte. Any other type sends two bytes, the results
        // of ByteUtil.loword then ByteUtil.hiword, in that order.
        if(type==0x03){
            this.subData = new byte[]{type,0x02, (byte) (on ? 0x01 : 0x00) ,(byte) interval};
        }else {
            this.subData = new byte[]{type,0x02, (byte) (on ? 0x01 : 0x00), (byte) ByteUtil.loword(interval), (byte) ByteUtil.hiword(interval)};
        }
    }
    private SugarLipidsSettingReq(byte type,boolean on,int interval,int low) {
        super((byte) Constants.CMD_SUGAR_LIPIDS);
        if(type==0x03){
            // The extra low value is appended only for type 0x03, giving a five-byte payload such
            // as 03 02 01 interval low.
            this.subData = new byte[]{type,0x02, (byte) (on ? 0x01 : 0x00) ,(byte) interval,(byte) low};
        }else {
            this.subData = new byte[]{type,0x02, (byte) (on ? 0x01 : 0x00), (byte) ByteUtil.loword(interval), (byte) ByteUtil.hiword(interval)};
        }
    }
    public static SugarLipidsSettingReq getReadInstance(byte type) {
        return new SugarLipidsSettingReq(type);
    }

    public static SugarLipidsSettingReq getWriteInstance(byte type,boolean on,int interval) {
        return new SugarLipidsSettingReq(type,on, interval);
    }
    public static SugarLipidsSettingReq getWriteInstance(byte type,boolean on,int interval,int low) {
        return new SugarLipidsSettingReq(type,on, interval,low);
    }

}
