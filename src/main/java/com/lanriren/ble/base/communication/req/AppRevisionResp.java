package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.rsp.BaseRspCmd;

/**
 * A calibration answer {@code [dataType (1 PS, 2 BIO), result (1 ok)]}. success is 1 for an answer from the ring
 * and {@link #SDK_TIMEOUT} when the SDK gave up waiting for one.
 */
public class AppRevisionResp extends BaseRspCmd {
    public static final int SDK_TIMEOUT = 3;
    private int success;
    private int dataType;
    private int result;

    public AppRevisionResp() {
    }

    public AppRevisionResp(int success) {
        this.success = success;
    }

    @Override
    public boolean acceptData(byte[] data) {
        success = 1;
        dataType = data[0] & 0xFF;
        result = data[1] & 0xFF;
        return false;
    }

    public int getSuccess() {
        return success;
    }

    public int getDataType() {
        return dataType;
    }

    public int getResult() {
        return result;
    }
}
