package com.lanriren.ble.base.communication.req;

/** Factory reset: the given key (0xFF) is the whole command. */
public class RestoreKeyReq extends MixtureReq {
    public RestoreKeyReq(byte key) {
        super(key);
    }
}
