package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

/** A request: its command byte and payload, framed as {@link Constants} describes when {@link #getData()} is read. */
public abstract class BaseReqCmd {
    protected final byte key;

    protected BaseReqCmd(byte key) {
        this.key = key;
    }

    public int getKey() {
        return key & 0x7F;
    }

    /** The payload after the command byte; null or shorter than 14 bytes is zero-padded. */
    protected abstract byte[] getSubData();

    /** The whole frame: {@code [cmd][payload × 14][checksum]}. */
    public byte[] getData() {
        byte[] frame = new byte[Constants.FRAME_LENGTH];
        frame[0] = key;
        byte[] sub = getSubData();
        if (sub != null) {
            System.arraycopy(sub, 0, frame, 1, sub.length);
        }
        frame[Constants.FRAME_LENGTH - 1] = checksum(frame);
        return frame;
    }

    /** The low byte of the sum of every byte but the last. */
    public static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }
}
