/*
 * Builds touch-control requests for CMD_TOUCH. The first payload byte is 0x01 for reads and 0x02
 * for writes. The second byte picks the target: 0x00 when left is true, 0x01 otherwise, and 0x02
 * for the sleep variant. Writes then add a type byte and a delay or sleep byte.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

public class TouchControlReq extends MixtureReq {
    boolean touch = false;

    public TouchControlReq() {
        super((byte) Constants.CMD_TOUCH);
        this.subData = new byte[]{0x01};
    }

    public TouchControlReq(boolean left) {

        super((byte) Constants.CMD_TOUCH);
        // getReadInstance goes through here, so a read names its side: left yields 01 00,
        // otherwise 01 01.
        if (left) {
            this.subData = new byte[]{0x01, 0x00};

        } else {
            this.subData = new byte[]{0x01, 0x01};

        }
    }

    private TouchControlReq(int type ,boolean left, int delay) {
        super((byte) Constants.CMD_TOUCH);
        // A left-side write stops after the type byte, while the other side appends the delay
        // byte.
        if (left) {
            this.subData = new byte[]{0x02, 0x00, (byte) type};

        } else {
            this.subData = new byte[]{0x02, 0x01, (byte) type, (byte) delay};
        }
    }

    private TouchControlReq(int type ,boolean left, int delay,int sleep) {
        super((byte) Constants.CMD_TOUCH);
        if (left) {
            // In this variant the left side appends the sleep value, so type 1 and sleep 5 give 02
            // 00 01 05.
            this.subData = new byte[]{0x02, 0x00, (byte) type,(byte)sleep};

        } else {
            this.subData = new byte[]{0x02, 0x01, (byte) type, (byte) delay};
        }
    }

    private TouchControlReq(int type , int delay) {
        super((byte) Constants.CMD_TOUCH);
        // getWriteTpSleepInstance uses this form, so for example type 1 and delay 10 give 02 02 01
        // 0A.
        this.subData = new byte[]{0x02, 0x02, (byte)type,(byte)delay};

    }
    public static TouchControlReq getReadInstance(boolean left) {
        return new TouchControlReq(left);
    }


    public static TouchControlReq getWriteInstance(int type,boolean left, int delay) {
        return new TouchControlReq(type,left, delay);
    }
    public static TouchControlReq getWriteTpSleepInstance(int type, int delay) {
        return new TouchControlReq(type,delay);
    }

    public static TouchControlReq getWriteInstance(int type,boolean left, int delay, int sleep) {
        return new TouchControlReq(type,left, delay,sleep);
    }
}
