package com.lanriren.ble.base.communication.rsp;

/** A reply parser; one instance per command receives its frames' payloads in turn. */
public abstract class BaseRspCmd {
    /**
     * Parses one payload (the 14 bytes after the command byte).
     *
     * @return true while more frames are needed, false once the reply is complete and can be delivered
     */
    public abstract boolean acceptData(byte[] data);
}
