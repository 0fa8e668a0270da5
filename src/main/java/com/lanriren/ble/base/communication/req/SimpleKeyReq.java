package com.lanriren.ble.base.communication.req;

/** A bare command: the key alone, no payload (reboot 8, battery 3, sit-long read 38, today's sport 72 …). */
public class SimpleKeyReq extends MixtureReq {
    public SimpleKeyReq(byte key) {
        super(key);
    }
}
