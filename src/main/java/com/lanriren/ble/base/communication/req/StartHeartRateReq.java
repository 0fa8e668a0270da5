package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/**
 * Starts or stops a measurement: {@code [type, action]}, action 0x01 start, 0x04 stop. Types: see the TYPE_* fields;
 * the ring answers with measurement frames of the same command.
 */
public class StartHeartRateReq extends MixtureReq {
    public static final byte TYPE_HEART = 1;
    public static final byte TYPE_BP = 2;
    public static final byte TYPE_SPO2 = 3;
    public static final byte TYPE_REALTIME_HEART = 6;
    public static final byte TYPE_TEMPERATURE = 7;
    public static final byte TYPE_PRESSURE = 8;
    public static final byte TYPE_HRV = 10;
    public static final byte ACTION_START = 0x01;
    public static final byte ACTION_STOP = 0x04;

    public StartHeartRateReq(byte type, byte action) {
        super((byte) Constants.CMD_HEART_RATE);
        this.subData = new byte[]{type, action};
    }

    public static StartHeartRateReq getRealtimeHeartRate(byte action) {
        return new StartHeartRateReq(TYPE_REALTIME_HEART, action);
    }
}
