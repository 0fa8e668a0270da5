package ce.com.cenewbluesdk.entity;

import ce.com.cenewbluesdk.proxy.K6Protocol;

/** A K6 struct; one the phone sends serialises itself to a frame, a receive-only one gives null. */
public abstract class BaseData {
    public abstract CEDevData toCEDevData();

    /** A phone-to-device frame of one item holding the whole payload. */
    protected static CEDevData frame(int dataType, byte[] payload) {
        CEDevData d = new CEDevData(K6Protocol.CMD_SEND, dataType);
        d.setItemL(payload.length);
        d.setItemNumber(1);
        d.setData(payload);
        return d;
    }
}
