/*
 * Builds the phone-ID request for CMD_PHONE_ID. The no-argument form reads with payload 0x01. The
 * string form writes 0x02, then 0x00, then the ID's UTF-8 bytes, logging the payload before and
 * after the copy.
 */
package com.lanriren.ble.base.communication.req;

import android.util.Log;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PhoneIdReq extends MixtureReq {

    public PhoneIdReq() {
        super((byte) Constants.CMD_PHONE_ID);
        this.subData =new byte[]{0x01};
    }

    public PhoneIdReq(String phoneId ) {
        super((byte) Constants.CMD_PHONE_ID);
        try {
        byte[] idBytes = phoneId.getBytes(StandardCharsets.UTF_8);
        // The limit counts bytes, not characters: a 20-byte ID keeps its first 12 bytes, giving a
        // 14-byte payload.
        if (idBytes.length > 12) {
            idBytes = Arrays.copyOf(idBytes, 12);
        }

        // The payload is the ID length plus two header bytes, so an empty ID still produces the
        // two-byte header 02 00.
        this.subData = new byte[idBytes.length + 2];
        subData[0] = 0x02; //flag

        subData[1] = 0x00;
        // This log runs before the copy, so it shows the ID positions still zero and only the
        // header filled.
        Log.d("SDK_NEW", "PhoneIdReq->subData1:" + ByteUtil.bytesToString(this.subData));
        System.arraycopy(idBytes, 0, subData, 2, idBytes.length);

        Log.d("SDK_NEW", "PhoneIdReq->subData2:" + ByteUtil.bytesToString(this.subData));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static PhoneIdReq getReadInstance() {
        return new PhoneIdReq();
    }

    public static PhoneIdReq getWriteInstance(String phoneId) {
        return new PhoneIdReq(phoneId);
    }
}
