package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;

import java.util.Calendar;

/**
 * Sets the ring's clock to the phone's local time, taken when the request is built:
 * {@code [year - 2000, month 1..12, day, hour, minute, second, language]}. The ring answers with its feature flags.
 */
public class SetTimeReq extends MixtureReq {
    public SetTimeReq(int language) {
        super((byte) Constants.CMD_SET_TIME);
        Calendar c = Calendar.getInstance();
        this.subData = new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND), (byte) language};
    }
}
