package com.lanriren.ble.base.communication.rsp;

import java.io.ByteArrayOutputStream;

/**
 * A reply longer than one frame: each payload is {@code [index, total, 12 data bytes]}; index 0 starts a new reply,
 * the reply is complete after frame {@code total - 1} (total 0 = an empty reply). The joined data goes to
 * {@link #parse}.
 */
public abstract class PagedRsp extends BaseRspCmd {
    public static final int CHUNK = 12;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Override
    public boolean acceptData(byte[] data) {
        int index = data[0] & 0xFF;
        int total = data[1] & 0xFF;
        if (index == 0) {
            buffer.reset();
        }
        if (total > 0) {
            buffer.write(data, 2, Math.min(CHUNK, data.length - 2));
        }
        if (index + 1 < total) {
            return true;
        }
        parse(buffer.toByteArray());
        return false;
    }

    /** The joined data, zero-padded to whole chunks. */
    protected abstract void parse(byte[] data);
}
