package com.lanriren.ble.base.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanriren.ble.base.communication.CommandHandle;
import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.ICommandResponse;
import com.lanriren.ble.base.communication.req.AppRevisionResp;
import com.lanriren.ble.base.communication.req.CalibrationReq;
import com.lanriren.ble.base.communication.req.StartHeartRateReq;
import com.lanriren.ble.base.communication.rsp.BaseRspCmd;
import com.lanriren.ble.base.communication.rsp.StartHeartRateRsp;
import com.lanriren.ble.base.scan.BleScannerHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry point: the application, the link (connect, disconnect, bond, unbind), the callbacks waiting on a
 * request by command id, and the listeners for what the ring sends on its own — notify listeners by command id,
 * sport-device listeners by command id, out-device listeners by the device-notify sub-type.
 */
public final class BleOperateManager {
    /** Silence after which a running calibration is reported as timed out. */
    public static final long CALIBRATION_TIMEOUT_MS = 60_000;
    private static final BleOperateManager INSTANCE = new BleOperateManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<Integer, ICommandResponse<? extends BaseRspCmd>> localWriteRequestConcurrentHashMap =
            new ConcurrentHashMap<>();
    final ConcurrentHashMap<Integer, ICommandResponse<? extends BaseRspCmd>> notifyListeners = new ConcurrentHashMap<>();
    final ConcurrentHashMap<Integer, ICommandResponse<? extends BaseRspCmd>> sportDeviceListeners =
            new ConcurrentHashMap<>();
    final ConcurrentHashMap<Integer, ICommandResponse<? extends BaseRspCmd>> outDeviceListeners =
            new ConcurrentHashMap<>();
    private volatile Application application;
    private volatile String reConnectMac;
    private QCBluetoothCallbackBigDataCloneReceiver receiver;
    private ICommandResponse<AppRevisionResp> calibrationCallback;
    private final Runnable calibrationTimeout = () -> {
        ICommandResponse<AppRevisionResp> cb = calibrationCallback;
        calibrationCallback = null;
        if (cb != null) {
            cb.onDataResponse(new AppRevisionResp(AppRevisionResp.SDK_TIMEOUT));
        }
    };

    public static BleOperateManager getInstance(Application application) {
        INSTANCE.application = application;
        return INSTANCE;
    }

    public static BleOperateManager getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    Context getContext() {
        return application;
    }

    /** Registers the SDK's own receiver of its link broadcasts (large-data reassembly, cleanup on disconnect). */
    public synchronized void init() {
        Application app = application;
        if (app == null) {
            throw new IllegalStateException("BleOperateManager.init() before getInstance(Application)");
        }
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        if (receiver != null) {
            lbm.unregisterReceiver(receiver);
        }
        receiver = new QCBluetoothCallbackBigDataCloneReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BleBaseControl.ACTION_GATT_CONNECTED);
        filter.addAction(BleBaseControl.ACTION_GATT_DISCONNECTED);
        filter.addAction(BleBaseControl.ACTION_NO_CALLBACK);
        filter.addAction(BleBaseControl.ACTION_SERVICE_DISCOVERED);
        filter.addAction(BleBaseControl.ACTION_CHARACTERISTIC_CHANGED);
        filter.addAction(BleBaseControl.ACTION_CHARACTERISTIC_WRITE);
        filter.addAction(BleBaseControl.ACTION_DESCRIPTOR_WRITE);
        filter.addAction(BleBaseControl.ACTION_CHARACTERISTIC_READ);
        lbm.registerReceiver(receiver, filter);
    }

    public boolean isConnected() {
        return BleBaseControl.getInstance().ismIsConnected();
    }

    public BluetoothDevice getConnectedDevice() {
        return BleBaseControl.getInstance().getConnectedDevice();
    }

    /** Connects to {@code mac} and keeps reconnecting to it after a drop until disconnect or unbind. */
    public void connectDirectly(String mac) {
        Application app = application;
        if (app == null) {
            throw new IllegalStateException("no application set");
        }
        reConnectMac = mac;
        BleBaseControl.getInstance().setNeedReconnect(true);
        BleBaseControl.getInstance().connect(app, mac);
    }

    public void disconnect() {
        BleBaseControl.getInstance().setNeedReconnect(false);
        BleBaseControl.getInstance().disconnect();
    }

    /** Asks the system to bond with the linked ring; false when there is no link or the system refuses. */
    public boolean bleCreateBond() {
        BluetoothDevice device = getConnectedDevice();
        return device != null && device.getBondState() == BluetoothDevice.BOND_NONE && device.createBond();
    }

    public void setMacNull() {
        reConnectMac = null;
        DeviceManager.getInstance().reSet();
    }

    public void setReConnectMac(String mac) {
        reConnectMac = mac;
    }

    String getReConnectMac() {
        return reConnectMac;
    }

    /** Forgets the ring: link dropped, reconnect off, system bond removed. */
    public void unBindDevice(String mac) {
        disconnect();
        setMacNull();
        BleScannerHelper.getInstance().removeMacSystemBond(mac);
    }

    public void unBindDevice(BluetoothDevice device) {
        unBindDevice(device.getAddress());
    }

    /** Writes a ready frame to the command characteristic. */
    public void writeDirect(byte[] frame) {
        BleBaseControl.getInstance().write(Constants.UUID_SERVICE, Constants.UUID_WRITE, frame);
    }

    /** Reads a characteristic of the link (see CommandHandle.execReadCmd). */
    public void readCharacteristic(java.util.UUID service, java.util.UUID characteristic) {
        BleBaseControl.getInstance().read(service, characteristic);
    }

    public ConcurrentHashMap<Integer, ICommandResponse<? extends BaseRspCmd>> getLocalWriteRequestConcurrentHashMap() {
        return localWriteRequestConcurrentHashMap;
    }

    public boolean addNotifyListener(int key, ICommandResponse<? extends BaseRspCmd> listener) {
        if (listener == null) {
            return false;
        }
        notifyListeners.put(key, listener);
        return true;
    }

    public void removeNotifyListener(int key) {
        notifyListeners.remove(key);
    }

    public void addOutDeviceListener(int subType, ICommandResponse<? extends BaseRspCmd> listener) {
        outDeviceListeners.put(subType, listener);
    }

    public void removeOutDeviceListener(int subType) {
        outDeviceListeners.remove(subType);
    }

    public void addSportDeviceListener(int cmd, ICommandResponse<? extends BaseRspCmd> listener) {
        sportDeviceListeners.put(cmd, listener);
    }

    public void removeSportDeviceListener(int cmd) {
        sportDeviceListeners.remove(cmd);
    }

    /**
     * Starts or stops the ring's calibration. Its answers go to the notify listener of
     * {@link Constants#KEY_CALIBRATION}; {@code callback} hears when the ring stays silent for
     * {@link #CALIBRATION_TIMEOUT_MS} (success {@link AppRevisionResp#SDK_TIMEOUT}).
     */
    public void ringCalibration(boolean start, ICommandResponse<AppRevisionResp> callback) {
        handler.removeCallbacks(calibrationTimeout);
        calibrationCallback = start ? callback : null;
        if (start) {
            handler.postDelayed(calibrationTimeout, CALIBRATION_TIMEOUT_MS);
        }
        CommandHandle.getInstance().executeReqCmdNoCallback(new CalibrationReq(start));
    }

    void calibrationAnswered() {
        if (calibrationCallback != null) {
            handler.removeCallbacks(calibrationTimeout);
            handler.postDelayed(calibrationTimeout, CALIBRATION_TIMEOUT_MS);
        }
    }

    public void manualModeHrv(ICommandResponse<StartHeartRateRsp> callback, boolean stop) {
        manualMode(StartHeartRateReq.TYPE_HRV, callback, stop);
    }

    public void manualModeBP(ICommandResponse<StartHeartRateRsp> callback, boolean stop) {
        manualMode(StartHeartRateReq.TYPE_BP, callback, stop);
    }

    public void manualTemperature(ICommandResponse<StartHeartRateRsp> callback, boolean stop) {
        manualMode(StartHeartRateReq.TYPE_TEMPERATURE, callback, stop);
    }

    public void manualModeSpO2(ICommandResponse<StartHeartRateRsp> callback, boolean stop) {
        manualMode(StartHeartRateReq.TYPE_SPO2, callback, stop);
    }

    public void manualModePressure(ICommandResponse<StartHeartRateRsp> callback, boolean stop) {
        manualMode(StartHeartRateReq.TYPE_PRESSURE, callback, stop);
    }

    /** A one-off measurement of {@code type}; its result frames go to {@code callback}. */
    private void manualMode(byte type, ICommandResponse<StartHeartRateRsp> callback, boolean stop) {
        StartHeartRateReq req = new StartHeartRateReq(type,
                stop ? StartHeartRateReq.ACTION_STOP : StartHeartRateReq.ACTION_START);
        CommandHandle.getInstance().executeReqCmd(req, callback);
    }
}
