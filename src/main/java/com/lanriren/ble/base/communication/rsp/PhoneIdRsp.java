/*
 * Extracts a user id string that starts at byte 2 and ends at the first zero byte, or at byte 14
 * when no zero appears.
 */
package com.lanriren.ble.base.communication.rsp;

import java.util.Arrays;

public class PhoneIdRsp extends MixtureRsp {

    private String userId;


    @Override
    protected void readSubData(byte[] data) {
        int end = Math.min(data.length, 14);
        // The scan runs to the array end, not to 14, so a zero past byte 14 extends the id. An
        // 0xFF byte before the first zero yields "0". With "abc" in bytes 2-4 followed by 0,
        // userId is "abc".
        for(int i=2; i < data.length; i++){
            if((data[i] & 0xFF) == 0xFF){
                userId = "0";
                return;
            }
            if(data[i] == 0){
                end = i;
                break;
            }
        }
        userId = new String(Arrays.copyOfRange(data, 2, end));
    }

    public String getUserId(){
        return userId;
    }
}
