/*
 * A 16-byte notification is checked for length and checksum and keyed by its command byte with bit
 * 7 cleared. Its 14 payload bytes are fed to the parser registered for that key. While the parser
 * reports that it needs more frames, nothing is delivered. After that, the same parser object goes
 * in turn to the request callback, the notify listener and the sport listener, and for
 * device-notify frames to the listener of the event sub-type. Each parser instance is shared by
 * every reply of its command, so listeners receive that one object each time.
 */
package com.lanriren.ble.base.bluetooth;

import android.util.Log;
import android.util.SparseArray;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.ICommandResponse;
import com.lanriren.ble.base.communication.req.AppRevisionResp;
import com.lanriren.ble.base.communication.req.BaseReqCmd;
import com.lanriren.ble.base.communication.req.TargetSettingReq;
import com.lanriren.ble.base.communication.rsp.AppSportRsp;
import com.lanriren.ble.base.communication.rsp.BaseRspCmd;
import com.lanriren.ble.base.communication.rsp.BatteryRsp;
import com.lanriren.ble.base.communication.rsp.BatterySavingRsp;
import com.lanriren.ble.base.communication.rsp.BloodOxygenSettingRsp;
import com.lanriren.ble.base.communication.rsp.BluetoothCloseRsp;
import com.lanriren.ble.base.communication.rsp.BpSettingRsp;
import com.lanriren.ble.base.communication.rsp.CameraNotifyRsp;
import com.lanriren.ble.base.communication.rsp.DeviceNotifyRsp;
import com.lanriren.ble.base.communication.rsp.DeviceSupportFunctionRsp;
import com.lanriren.ble.base.communication.rsp.HRVRsp;
import com.lanriren.ble.base.communication.rsp.HRVSettingRsp;
import com.lanriren.ble.base.communication.rsp.HeartRateSettingRsp;
import com.lanriren.ble.base.communication.rsp.MuslimRsp;
import com.lanriren.ble.base.communication.rsp.MuslimTargetRsp;
import com.lanriren.ble.base.communication.rsp.PalmScreenRsp;
import com.lanriren.ble.base.communication.rsp.PhoneIdRsp;
import com.lanriren.ble.base.communication.rsp.PressureRsp;
import com.lanriren.ble.base.communication.rsp.PressureSettingRsp;
import com.lanriren.ble.base.communication.rsp.ReadAlarmRsp;
import com.lanriren.ble.base.communication.rsp.ReadBlePressureRsp;
import com.lanriren.ble.base.communication.rsp.ReadDetailSportDataRsp;
import com.lanriren.ble.base.communication.rsp.ReadHeartRateRsp;
import com.lanriren.ble.base.communication.rsp.ReadSitLongRsp;
import com.lanriren.ble.base.communication.rsp.SetTimeRsp;
import com.lanriren.ble.base.communication.rsp.StartHeartRateRsp;
import com.lanriren.ble.base.communication.rsp.SugarLipidsResponse;
import com.lanriren.ble.base.communication.rsp.TodaySportDataRsp;
import com.lanriren.ble.base.communication.rsp.TouchControlResp;

import java.util.Arrays;

/**
 * Command-channel replies: checks a frame, hands its payload to the parser registered for its command in
 * {@link #tempRspDataSparseArray} (looked up on arrival, so a caller may swap in its own parser before sending),
 * and once the parser has a whole reply delivers it to the request waiting on that command and to the listeners
 * registered for it (see BleOperateManager).
 */
public final class QCDataParser {
    private static final String TAG = "QCDataParser";
    /** The reply parser of each command id. */
    public static final SparseArray<BaseRspCmd> tempRspDataSparseArray = new SparseArray<>();

    static {
        // One parser instance per command, reused for every reply of it; the alarm and drink
        // reads, and the device-notify and live-sport commands, each get their own instance of the
        // same class.
        SparseArray<BaseRspCmd> t = tempRspDataSparseArray;
        t.put(Constants.CMD_SET_TIME, new SetTimeRsp());
        t.put(Constants.CMD_CAMERA, new CameraNotifyRsp());
        t.put(Constants.CMD_BATTERY, new BatteryRsp());
        t.put(Constants.CMD_PALM_SCREEN, new PalmScreenRsp());
        t.put(Constants.CMD_BP_SETTING, new BpSettingRsp());
        t.put(Constants.CMD_BP_HISTORY, new ReadBlePressureRsp());
        t.put(Constants.CMD_HEART_HISTORY, new ReadHeartRateRsp());
        t.put(Constants.CMD_HEART_SETTING, new HeartRateSettingRsp());
        t.put(Constants.CMD_TARGET, new TargetSettingReq.GetTargetDataRsp());
        t.put(Constants.CMD_READ_ALARM, new ReadAlarmRsp());
        t.put(Constants.CMD_READ_SIT_LONG, new ReadSitLongRsp());
        t.put(Constants.CMD_READ_DRINK, new ReadAlarmRsp());
        t.put(Constants.CMD_SPO2_SETTING, new BloodOxygenSettingRsp());
        t.put(Constants.CMD_PRESSURE_SETTING, new PressureSettingRsp());
        t.put(Constants.CMD_PRESSURE_HISTORY, new PressureRsp());
        t.put(Constants.CMD_HRV_SETTING, new HRVSettingRsp());
        t.put(Constants.CMD_HRV_HISTORY, new HRVRsp());
        t.put(Constants.CMD_SUGAR_LIPIDS, new SugarLipidsResponse());
        t.put(Constants.CMD_TOUCH, new TouchControlResp());
        t.put(Constants.CMD_DEVICE_SUPPORT, new DeviceSupportFunctionRsp());
        t.put(Constants.CMD_BATTERY_SAVING, new BatterySavingRsp());
        t.put(Constants.CMD_DETAIL_SPORT, new ReadDetailSportDataRsp());
        t.put(Constants.CMD_TODAY_SPORT, new TodaySportDataRsp());
        t.put(Constants.CMD_BLUETOOTH_CLOSE, new BluetoothCloseRsp());
        t.put(Constants.CMD_HEART_RATE, new StartHeartRateRsp());
        t.put(Constants.CMD_DEVICE_NOTIFY, new DeviceNotifyRsp());
        t.put(Constants.CMD_CALIBRATION, new AppRevisionResp());
        t.put(Constants.CMD_PHONE_SPORT, new AppSportRsp());
        t.put(Constants.CMD_SPORT_LIVE, new DeviceNotifyRsp());
        t.put(Constants.CMD_MUSLIM, new MuslimRsp());
        t.put(Constants.CMD_MUSLIM_TARGET, new MuslimTargetRsp());
        t.put(Constants.CMD_PHONE_ID, new PhoneIdRsp());
    }

    private QCDataParser() {
    }

    /** One notification of the command characteristic. */
    public static void parse(byte[] frame) {
        // A frame that is not exactly 16 bytes, or whose last byte differs from
        // BaseReqCmd.checksum of the frame, is logged and dropped before any lookup.
        if (frame.length != Constants.FRAME_LENGTH || frame[frame.length - 1] != BaseReqCmd.checksum(frame)) {
            Log.w(TAG, "bad frame dropped: " + Arrays.toString(frame));
            return;
        }
        // Bit 7 marks a reply, so 0x83 and 0x03 both map to the battery parser.
        int key = frame[0] & 0x7F;
        byte[] payload = Arrays.copyOfRange(frame, 1, 1 + Constants.PAYLOAD_LENGTH);
        BaseRspCmd rsp;
        // SparseArray has no locking of its own; the lookup holds the table's lock so writers that
        // take the same lock cannot race it.
        synchronized (tempRspDataSparseArray) {
            rsp = tempRspDataSparseArray.get(key);
        }
        if (rsp == null) {
            Log.d(TAG, "no parser for cmd " + key);
            return;
        }
        try {
            // True means the parser is still waiting for more frames of this reply, such as later
            // pages, so nothing is delivered yet.
            if (rsp.acceptData(payload)) {
                return;
            }
        } catch (RuntimeException e) {
            // A parser failure drops only this frame, and no callback hears of it.
            Log.w(TAG, "cmd " + key + " parse failed: " + e);
            return;
        }
        BleOperateManager m = BleOperateManager.getInstance();
        // The request callback is read, not removed, so it also gets later replies of this
        // command.
        deliver(m.getLocalWriteRequestConcurrentHashMap().get(key), rsp);
        if (key == Constants.CMD_CALIBRATION) {
            // Calibration answers are marked through calibrationAnswered() first and then go to
            // the listener under KEY_CALIBRATION instead of the one under 0x75.
            m.calibrationAnswered();
            deliver(m.notifyListeners.get(Constants.KEY_CALIBRATION), rsp);
        } else {
            deliver(m.notifyListeners.get(key), rsp);
        }
        deliver(m.sportDeviceListeners.get(key), rsp);
        if (key == Constants.CMD_DEVICE_NOTIFY) {
            // The first payload byte is the event sub-type; for find-phone (0x0A) the second byte
            // is stored in FindMyPhone.IsOpen before the sub-type listener runs, so that listener
            // sees the new state.
            int sub = payload[0] & 0xFF;
            if (sub == Constants.SUB_FIND_PHONE) {
                Constants.FindMyPhone.IsOpen = payload[1];
            }
            deliver(m.outDeviceListeners.get(sub), rsp);
        }
    }

    /** Hands a reply to one callback; its failure is logged, not thrown into the link. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliver(ICommandResponse callback, BaseRspCmd rsp) {
        // A null callback is skipped, so callers can pass a map lookup that found nothing.
        if (callback == null) {
            return;
        }
        try {
            // Only RuntimeException is caught, so one failing listener does not stop the
            // deliveries that follow it in parse.
            callback.onDataResponse(rsp);
        } catch (RuntimeException e) {
            // e.g. a listener typed for another reply class
            Log.w(TAG, "listener failed on " + rsp.getClass().getSimpleName() + ": " + e);
        }
    }
}
