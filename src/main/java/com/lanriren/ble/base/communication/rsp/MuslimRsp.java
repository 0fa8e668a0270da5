package com.lanriren.ble.base.communication.rsp;

/** A day of tasbih counts, same form as PressureRsp with 48 value bytes: 24 hourly counts, u16 little-endian. */
public class MuslimRsp extends PressureRsp {
}
