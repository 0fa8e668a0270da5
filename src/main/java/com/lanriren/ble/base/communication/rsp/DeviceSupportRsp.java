package com.lanriren.ble.base.communication.rsp;

import java.util.Arrays;

/**
 * Feature flags, one byte each (1 = supported): 0 interval SpO2, 1 interval temperature, 2 gesture, 3 touch,
 * 4 camera, 5 e-book, 6 ECG temperature, 7 game, 8 music, 9 phone call, 10 video, 11 BLE pairing,
 * 12 calibration (app revision), 13 tasbih.
 */
public class DeviceSupportRsp extends BaseRspCmd {
    private byte[] dataNoParse = new byte[0];
    private String[] functionSupport;

    @Override
    public boolean acceptData(byte[] data) {
        dataNoParse = data.clone();
        functionSupport = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            functionSupport[i] = Integer.toString(data[i] & 0xFF);
        }
        return false;
    }

    protected boolean flag(int i) {
        return i < dataNoParse.length && dataNoParse[i] == 1;
    }

    public String[] getFunctionSupport() {
        return functionSupport;
    }

    public byte[] getDataNoParse() {
        return dataNoParse;
    }

    public boolean isSupportEcgTemp() {
        return flag(6);
    }

    @Override
    public String toString() {
        return "DeviceSupportRsp" + Arrays.toString(functionSupport);
    }
}
