package com.lanriren.ble.base.communication;

import android.util.SparseArray;

import com.lanriren.ble.base.bluetooth.BleOperateManager;
import com.lanriren.ble.base.bluetooth.QCDataParser;
import com.lanriren.ble.base.communication.req.BaseReqCmd;
import com.lanriren.ble.base.communication.req.MixtureReq;
import com.lanriren.ble.base.communication.rsp.BaseRspCmd;

import java.util.UUID;

/**
 * Sends requests. A callback given with a request stays under the request's command id until another request of
 * that command replaces it (or a caller removes it): it gets every complete reply of that command, frames the ring
 * sends on its own included. The reply object is the parser that {@link #tempRspDataSparseArray} holds for the
 * command when the reply arrives.
 */
public final class CommandHandle {
    private static final CommandHandle INSTANCE = new CommandHandle();
    /** The reply parser of each command id (the same table the parser reads). */
    private final SparseArray<BaseRspCmd> tempRspDataSparseArray = QCDataParser.tempRspDataSparseArray;

    public static CommandHandle getInstance() {
        return INSTANCE;
    }

    public void executeReqCmd(BaseReqCmd req, ICommandResponse<? extends BaseRspCmd> callback) {
        byte[] frame = req.getData();
        if (callback != null) {
            BleOperateManager.getInstance().getLocalWriteRequestConcurrentHashMap().put(req.getKey(), callback);
        }
        BleOperateManager.getInstance().writeDirect(frame);
    }

    public void executeReqCmdNoCallback(BaseReqCmd req) {
        BleOperateManager.getInstance().writeDirect(req.getData());
    }

    /** Sends a mixture command whose answer nobody waits for. */
    public void executeMixtureTypeCmd(MixtureReq req) {
        executeReqCmdNoCallback(req);
    }

    /** Asks the ring to start measuring and to get its data ready for a sync. */
    public MixtureReq getStartMeasureAndSyncData() {
        return new StartSyncReq();
    }

    /** Reads a characteristic; the value arrives as the broadcast com.qc.sdk.ble.characteristic_read. */
    public void execReadCmd(ReadRequest request) {
        BleOperateManager.getInstance().readCharacteristic(request.service, request.characteristic);
    }

    /** The firmware revision read. */
    public ReadRequest getReadFmRequest() {
        return new ReadRequest(Constants.UUID_DEVICE_INFO, Constants.CHAR_FIRMWARE_REVISION);
    }

    /** A characteristic to read. */
    public static final class ReadRequest {
        final UUID service;
        final UUID characteristic;

        public ReadRequest(UUID service, UUID characteristic) {
            this.service = service;
            this.characteristic = characteristic;
        }
    }

    private static final class StartSyncReq extends MixtureReq {
        StartSyncReq() {
            super((byte) Constants.CMD_SYNC_START);
            this.subData = new byte[]{0x01};
        }
    }
}
