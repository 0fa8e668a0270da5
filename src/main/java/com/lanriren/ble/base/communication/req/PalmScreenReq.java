/*
 * Builds palm-screen requests for CMD_PALM_SCREEN, where the first payload byte selects the
 * operation. Payloads 0x01 and 0x03 are one-byte forms built by getReadInstance and
 * getRingReadInstance. 0x02 writes a switch byte and a screen byte. 0x04 writes a longer form with
 * day, a time mode and a start/end window. The switch and screen states both use 0x01 for on and
 * 0x02 for off.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class PalmScreenReq extends MixtureReq {

    private PalmScreenReq() {
        super((byte) Constants.CMD_PALM_SCREEN);
        this.subData = new byte[]{0x01};
    }
    private PalmScreenReq(byte dataType) {
        super((byte) Constants.CMD_PALM_SCREEN);
        this.subData = new byte[]{dataType};
    }
    private PalmScreenReq(boolean on,boolean screenOn,boolean morning) {
        super((byte) Constants.CMD_PALM_SCREEN);
        byte switchByte = (byte) (on ? 0x01 : 0x02);
        byte screenByte = (byte) (screenOn ? 0x01 : 0x02);
        byte timeByte = (byte) (morning ? 1 : 0);
        // bit 2 carries the time flag next to the screen state
        screenByte = (byte) (((screenByte & 0xFF) | (timeByte << 2)) & 0xFF);
        this.subData = new byte[]{0x02,switchByte,screenByte};

    }

    public PalmScreenReq(boolean on, boolean screenOn, int dayMeridiem, int day, boolean multipleTime, int startMinute, int endMinute) {
        super((byte) Constants.CMD_PALM_SCREEN);
        byte switchByte = (byte) (on ? 0x01 : 0x02);
        byte screenByte = (byte) (screenOn ? 0x01 : 0x02);
        // The time mode is 0x02 for multiple times and 0x01 otherwise, not a plain 0/1 flag.
        byte timeByte = (byte) (multipleTime ? 0x02 : 0x01);
        // Start and end arrive as total minutes and are split into hour and minute bytes, so 510
        // becomes hour 8 and minute 30.
        byte hourStart = (byte) (startMinute / 60);
        byte minuteStart = (byte) (startMinute % 60);
        byte hourEnd = (byte) (endMinute / 60);
        byte minuteEnd = (byte) (endMinute % 60);

        this.subData = new byte[]{0x04, switchByte,screenByte,(byte)dayMeridiem,(byte)day,timeByte,hourStart,minuteStart,hourEnd,minuteEnd};

    }

    public static PalmScreenReq getReadInstance() {
        return new PalmScreenReq();
    }
    public static PalmScreenReq getRingReadInstance() {
        return new PalmScreenReq((byte) 0x03);
    }

    public static PalmScreenReq getWriteInstance(boolean on,boolean screenOn) {
        return new PalmScreenReq(on,screenOn,true);
    }

}
