/*
 * Runs BLE scanning from a single shared instance and reports matching devices to weakly held
 * listeners. initBle must come first, because it stores the context and reads the adapter; until
 * then startScan returns at once. startScan can answer with an already connected bonded device
 * without scanning. Otherwise it spaces scans apart by lastScanTime, starts an unfiltered
 * low-latency scan and posts a delayed STOP_SCAN through weakHandler. onScanResult keeps
 * advertisements containing a set byte pattern, decodes a model string from the bytes after the
 * MAC and passes the device to listeners.
 */
package com.example.blesdk.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import com.example.blesdk.ble.bean.BleDevice;
import com.example.blesdk.ble.scan.BluetoothLeScannerCompat;
import com.example.blesdk.ble.scan.ScanCallback;
import com.example.blesdk.ble.scan.ScanResult;
import com.example.blesdk.ble.scan.ScanSettings;
import com.example.blesdk.callback.ScanDeviceCallback;
import com.example.blesdk.rwbaselibrary.HandlerCallback;
import com.example.blesdk.rwbaselibrary.WeakHandler;
import com.example.blesdk.rwbaselibrary.XLogUtils;
import com.example.blesdk.utils.BlueToothUtils;
import com.example.blesdk.utils.ByteConvertUtil;
import com.example.blesdk.utils.ParserUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class ScanBleService extends ScanCallback implements HandlerCallback {

    private static final String TAG = "ScanBleService";
    /**
     * Created on the first getService call and reused after that.
     */
    private static ScanBleService service;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;


    private Context context;

    /**
     * Weak references, so this singleton does not keep a registered listener alive. Entries whose
     * listener was collected stay in the list and are skipped when notifying.
     */
    private LinkedList<WeakReference<ScanDeviceCallback>> callbacks = new LinkedList<>();
    /**
     * Set just before the scanner starts, and cleared by stopScan or when starting throws; while
     * it is true, startScan starts no new scan.
     */
    private boolean isScanning;

    /**
     * Scan length when no target MAC is given, and in that case also the least gap kept between
     * scan starts.
     */
    private final long SCAN_TIME = 10 * 1000;
    private final long RECONNECT_SCAN_TIME = 5 * 1000;//只在重连的时候使用,要比上面的时间短一点

    private final int STOP_SCAN = 0;
    private final int START_SCAN = 1;

    /**
     * Start time of the last scan; it is set to 0 after a failed start so the next call is not
     * held back.
     */
    private long lastScanTime;

    /**
     * Posts the delayed STOP_SCAN and START_SCAN messages that come back through onMessage.
     */
    private WeakHandler<ScanBleService> weakHandler = new WeakHandler<>(this);
    private BluetoothLeScannerCompat scanner;

    private ScanBleService() {
        scanner = BluetoothLeScannerCompat.getScanner();
    }

    public static ScanBleService getService() {
        if (service == null) {
            synchronized (ScanBleService.class) {
                service = new ScanBleService();
            }
        }
        return service;
    }


    /**
     * 初始化蓝牙相关
     */
    public void initBle(Context context) {
        this.context = context;
        reset();
    }

    /**
     * 初始化蓝牙
     */
    private void reset() {

        // With no context, the manager and adapter keep their earlier values, which are null
        // before the first successful call, so isBluetoothOpen stays false.
        if (context != null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            //获取连接手机的蓝牙适配器
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }


    }

    /**
     * 判断当前蓝牙是否打开
     */
    public boolean isBluetoothOpen() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /***********************************************************************************************
     *
     * 监听
     *
     **********************************************************************************************/
    /**
     * 注册监听
     */
    public void registerScanBleCallback(ScanDeviceCallback callback) {
        // Matching is by identity against live referents, so registering the same listener twice
        // leaves one entry.
        if (isHasRegister(callback)) {
            return;
        }
        callbacks.add(new WeakReference<>(callback));
    }

    /**
     * 取消监听
     */
    public void unRegisterScanBleCallback(ScanDeviceCallback callback) {
        if (!isHasRegister(callback)) {
            return;
        }
        WeakReference<ScanDeviceCallback> scanDeviceCallbackWeakReference = getCallback(callback);
        if (scanDeviceCallbackWeakReference == null) {
            return;
        }
        if (scanDeviceCallbackWeakReference.get() == null) {
            callbacks.remove(scanDeviceCallbackWeakReference);
            return;
        }
        scanDeviceCallbackWeakReference.clear();
        callbacks.remove(scanDeviceCallbackWeakReference);
    }

    /***********************************************************************************************
     *
     * 扫描BLE设备相关操作
     *
     **********************************************************************************************/

    /**
     * 开始扫描
     */
    @SuppressLint("MissingPermission")
    public void startScan(boolean isCheckBondDevice, String targetMac) {
        if (!isBluetoothOpen()) {
            XLogUtils.saveDeviceLog(TAG, "蓝牙未打开，不可用 ");
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            XLogUtils.saveDeviceLog(TAG, "蓝牙异常，不可用 ");
            return;
        }

        // A bonded LE device with a legal name that is already GATT-connected is reported as found,
        // then as the scan's end, and startScan ends without scanning. It must match targetMac, or
        // any such device matches when targetMac is empty. Without BLUETOOTH_CONNECT granted, the
        // bonded list is not read, this check is passed over and a normal scan follows.
        if (isCheckBondDevice) {
            boolean havePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED;
            Set<BluetoothDevice> bondedDevices = havePermission ? bluetoothAdapter.getBondedDevices() : Collections.emptySet();
            if (!bondedDevices.isEmpty() && havePermission) {
                Iterator<BluetoothDevice> iterator = bondedDevices.stream().iterator();
                XLogUtils.saveDeviceLog(TAG, "已绑定设备");
                while (iterator.hasNext()) {
                    BluetoothDevice bleDevice = iterator.next();
                    // Bonded devices whose names isLegalDevice rejects, or whose type is not LE,
                    // are passed over before their connection state is read.
                    if (!BlueToothUtils.INSTANCE.isLegalDevice(bleDevice.getName())
                            || bleDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                        continue;
                    }
                    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    int connectionState = manager.getConnectionState(bleDevice, BluetoothProfile.GATT);
                    XLogUtils.saveDeviceLog(TAG, "设备：" + bleDevice.getAddress() + " 名字：" + bleDevice.getName() + "是否绑定：" + (bleDevice.getBondState() == BluetoothDevice.BOND_BONDED) + " 类型 = " + bleDevice.getType() + " 连接状态 = " + connectionState);
                    if (connectionState == BluetoothProfile.STATE_CONNECTED &&
                            (ParserUtils.isEmpty(targetMac) || targetMac.equals(bleDevice.getAddress()))) {
                        // 发现一个已绑定的设备
                        BleDevice foundDevice = new BleDevice();
                        foundDevice.setBleMac(bleDevice.getAddress());
                        foundDevice.setBleName(bleDevice.getName());
                        onScanDevice(foundDevice);
                        onScanFinish();
                        return;
                    }
                }
            }
        }

        // A call with a targetMac gets the 5 s window, and a null or empty one gets 10 s. The
        // window sets both the scan length and the least time between scan starts.
        long distance = (targetMac == null || targetMac.isEmpty()) ? SCAN_TIME : RECONNECT_SCAN_TIME;
        XLogUtils.saveDeviceLog(TAG, "是否正在扫描：" + isScanning + " 上次扫面时间差：" + (System.currentTimeMillis() - lastScanTime));
        // Example: not scanning, no targetMac, last start 3000 ms ago. Since 3000 < 10000,
        // START_SCAN is posted 7000 ms out. While a scan runs, the call is dropped and nothing is
        // queued.
        if (isScanning || System.currentTimeMillis() - lastScanTime < distance) {
            if (!isScanning) {
                // Removing first keeps only one pending START_SCAN. The deferred call is
                // startScan(false, null), which uses the 10 s window: a reconnect call made 2000
                // ms after the last start retries at 5000 ms, is still inside 10000 ms, is posted
                // again and starts at 10000 ms.
                weakHandler.removeMessages(START_SCAN);
                weakHandler.sendEmptyMessageDelayed(START_SCAN, distance - (System.currentTimeMillis() - lastScanTime));
            }

        } else {
            isScanning = true;
            lastScanTime = System.currentTimeMillis();
            // 低延迟扫描模式、积极匹配模式、最大匹配数
            ScanSettings scanSettings = new ScanSettings
                    .Builder()
                    .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(android.bluetooth.le.ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setNumOfMatches(android.bluetooth.le.ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                    .build();
            try {
                XLogUtils.saveDeviceLog(TAG, "开始扫描设备");
                // No filters are passed, so every advertisement reaches onScanResult, which does
                // all the filtering; targetMac plays no part in the scan itself.
                scanner.startScan(null, scanSettings, ScanBleService.this);
                weakHandler.removeMessages(STOP_SCAN);
                // Ends the scan after the same window, through onMessage and stopScan.
                weakHandler.sendEmptyMessageDelayed(STOP_SCAN, distance);
            } catch (Exception e) {
                XLogUtils.saveDeviceLog(TAG, "开始扫描异常 " + e.getMessage());
                isScanning = false;
                lastScanTime = 0;
            }


        }
    }

    /**
     * 停止扫描
     */
    @SuppressLint("MissingPermission")
    public void stopScan() {
        // Only STOP_SCAN is removed, so a START_SCAN already posted by a throttled startScan still
        // fires later.
        weakHandler.removeMessages(STOP_SCAN);
        if (isScanning) {
            XLogUtils.saveDeviceLog(TAG, "停止蓝牙扫描");
            isScanning = false;
            try {
                scanner.stopScan(this);
            } catch (Exception e) {
                XLogUtils.saveDeviceLog(TAG, "扫描停止错误 " + e.getMessage());
            }
            // Listeners get onScanFinish here only when a scan was running, so stopping while idle
            // notifies no one.
            onScanFinish();
        }
    }

    /**
     * 判断监听是否已注册
     */
    private boolean isHasRegister(ScanDeviceCallback scanDeviceCallback) {
        for (WeakReference<ScanDeviceCallback> weakReference : callbacks) {
            // Compares by identity (==), not by equals.
            if (weakReference.get() != null && weakReference.get() == scanDeviceCallback) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取注册监听
     */
    private WeakReference<ScanDeviceCallback> getCallback(ScanDeviceCallback scanDeviceCallback) {
        for (WeakReference<ScanDeviceCallback> weakReference : callbacks) {
            if (weakReference.get() != null && weakReference.get() == scanDeviceCallback) {
                return weakReference;
            }
        }
        return null;
    }

    /**
     * weakHandler 回调
     * ScanCallback回调
     */

    @Override
    public void onMessage(Message message) {
        XLogUtils.saveDeviceLog(TAG, "-------------收到handle-------------");
        // STOP_SCAN ends the current scan; START_SCAN retries a deferred start without the
        // bonded-device check.
        if (message.what == STOP_SCAN) {
            stopScan();
        } else if (message.what == START_SCAN) {
            startScan(false, null);
        }

    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {

        // Requires a scan record of at least 9 bytes and a device name, so devices with no name
        // are dropped here.
        if (result.getScanRecord() != null && result.getDevice().getName() != null && result.getScanRecord().getBytes() != null && result.getScanRecord().getBytes().length >= 9) {
            String hex = ByteConvertUtil.bytesToHexString(result.getScanRecord().getBytes());
            // The pattern is searched as lower-case, space-separated byte pairs, so this match
            // depends on bytesToHexString producing that form.
            if (hex.contains("d6 06 02 00")) {


                final BleDevice bleDevice = new BleDevice();
                bleDevice.setBleName(result.getDevice().getName() == null ? "Unnamed" : result.getDevice().getName());
                bleDevice.setBleMac(result.getDevice().getAddress());
                bleDevice.setBleRssi(result.getRssi());
                String deviceModel = "";
                //电子烟广播
                String formatted = hex.replaceAll(" ", "").toUpperCase();
                bleDevice.setRawDataFlag(formatted);
                // The device id starts empty and stays empty unless the model bytes below decode.
                bleDevice.setBleDeviceId(deviceModel);
                String rawDataFlag = bleDevice.getRawDataFlag();
                String mac = bleDevice.getBleMac();
                if (rawDataFlag != null && mac != null) {
                    // 步骤1：移除MAC地址中的冒号
                    mac = mac.replace(":", "");
                    // 步骤2：将rawDataFlag和mac统一为大写字母，确保比较的准确性
                    rawDataFlag = rawDataFlag.toUpperCase();
                    mac = mac.toUpperCase();
                    // 步骤3：检查rawDataFlag是否包含mac地址
                    if (rawDataFlag.contains(mac)) {
                        // Without colons the MAC is only hex digits, so split treats it literally.
                        // Element 1 is the text after the first occurrence; if the MAC ends the
                        // string, the empty tail is dropped, the length is 1 and no model is read.
                        String[] strarray = rawDataFlag.split(mac);
                        if (strarray.length > 1) {
                            String value = strarray[1];
                            // substring(6, 22) needs at least 22 characters: it skips the 6 hex
                            // digits (3 bytes) right after the MAC and takes the next 16 digits (8
                            // bytes).
                            if (value.length() > 21) {
                                String subStr = value.substring(6, 22);
                                // An all-zero field means no model, so the id stays empty.
                                if (!subStr.matches("0+")) {
                                    // 将十六进制字符逐字节解码为设备型号，解码失败时保持为空
                                    StringBuilder deviceName = new StringBuilder();
                                    boolean parsed = true;
                                    int i = 0;
                                    // Each 2-digit pair becomes one char, for example 41 gives
                                    // 'A'. The field is always 16 digits, so there are 8 pairs and
                                    // substring never runs past the end. If any pair fails to
                                    // parse, the whole result is dropped.
                                    while (i < subStr.length()) {
                                        try {
                                            int charCode = Integer.parseInt(subStr.substring(i, i + 2), 16);
                                            deviceName.append((char) charCode);
                                        } catch (Exception fe) {
                                            parsed = false;
                                            break;
                                        }
                                        i += 2;

                                    }
                                    if (parsed) {
                                        bleDevice.setBleDeviceId(deviceName.toString());
                                    }
                                }
                            }
                        }
                    }
                }

                // 电子烟设备类型
                bleDevice.setPidType(4);
                // onScanDevice still drops names that isLegalDevice rejects.
                onScanDevice(bleDevice);
            }

        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        XLogUtils.saveDeviceLog(TAG, "扫描失败：" + errorCode);
        // stopScan stops the scanner and sends onScanFinish only if isScanning is still true.
        stopScan();
    }


    /**
     * 发送扫描结束消息
     */
    private void onScanFinish() {
        XLogUtils.saveDeviceLog(TAG, "onScanFinish size " + callbacks.size());
        for (WeakReference<ScanDeviceCallback> weakReference : callbacks) {
            if (weakReference.get() != null) {
                weakReference.get().onScanFinish();
            }
        }
    }

    /**
     * 发送扫描设备回调
     */
    private void onScanDevice(BleDevice bleDevice) {
        // Drops a null device, a missing or empty name and any name isLegalDevice rejects before
        // telling listeners.
        if (bleDevice == null) {
            return;
        }
        if (bleDevice.getBleName() == null || bleDevice.getBleName().isEmpty()) {
            return;
        }
        if (!BlueToothUtils.INSTANCE.isLegalDevice(bleDevice.getBleName())) {
            return;
        }
        for (WeakReference<ScanDeviceCallback> weakReference : callbacks) {
            if (weakReference.get() != null) {
                weakReference.get().onScanDevice(bleDevice);
            }
        }
    }

}
