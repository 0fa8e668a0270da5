package com.lanriren.ble.base.communication.rsp;

/** An event from the ring; the payload is kept whole ({@code loadData[0]} = sub-type on the device-notify id). */
public class DeviceNotifyRsp extends BaseRspCmd {
    private byte[] loadData;

    @Override
    public boolean acceptData(byte[] data) {
        loadData = data.clone();
        return false;
    }

    public byte[] getLoadData() {
        return loadData;
    }
}
