/*
 * Process-wide singleton that ties the SDK together: init creates the proxy and receive manager
 * once, initProxy binds them to an application context by building the BLE link and sender, and
 * the connect and send methods go through those objects. init must come before initProxy, or the
 * link is built with a null proxy and receive manager. Until initProxy has run, connectDev does
 * nothing, reConnectDirect returns false and the sender getters return null. Scanning is separate:
 * scanningDeviceInit must precede startScan, and each scan keeps its own list of watches, one per
 * MAC.
 */
package ce.com.cenewbluesdk.proxy.sdkhelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;

import ce.com.cenewbluesdk.BleContentProvider.CEBlueSharedPreference;
import ce.com.cenewbluesdk.entity.MyBleDevice;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6BleLink;
import ce.com.cenewbluesdk.proxy.K6Protocol;
import ce.com.cenewbluesdk.proxy.K6SendDataManager;
import ce.com.cenewbluesdk.proxy.interfaces.OnScanDevListener;
import ce.com.cenewbluesdk.proxy.k6AnalysisDevData.K6RcvDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's face: scanning for watches, the link to one, and its send and receive sides.
 * init() builds the receive side, initProxy() binds it to the app (again for a new app).
 */
public class BluetoothHelper {
    /**
     * Created lazily under the class lock in getInstance; no other method here is synchronized.
     */
    private static BluetoothHelper instance;

    private CEDevK6Proxy proxy;
    private K6RcvDataManager rcvDataManager;
    private K6SendDataManager sendDataManager;
    private K6BleLink link;
    private Context appContext;
    private CEBlueSharedPreference persistent;

    private Context scanContext;
    private OnScanDevListener scanListener;
    private BluetoothLeScanner scanner;
    /**
     * Cleared on every scan that actually starts, so it only holds watches from the current scan.
     */
    private final List<MyBleDevice> found = new ArrayList<>();

    public static synchronized BluetoothHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothHelper();
        }
        return instance;
    }

    public void init() {
        // Only the first call builds anything; initProxy clears proxy to force a rebuild.
        if (proxy == null) {
            proxy = new CEDevK6Proxy();
            rcvDataManager = new K6RcvDataManager(proxy);
        }
    }

    public void initProxy(Context context) {
        Context app = context.getApplicationContext();
        // The same application context, compared by identity, means the existing link is kept.
        if (app == appContext) {
            return;
        }
        // A new application context disconnects the old link and builds a fresh proxy and receive
        // manager, so listeners registered on the old receive manager are not carried over.
        if (appContext != null) {
            link.disconnect();
            proxy = null;
            init();
        }
        appContext = app;
        persistent = CEBlueSharedPreference.init(app);
        link = new K6BleLink(app, proxy, rcvDataManager);
        sendDataManager = new K6SendDataManager(link);
    }

    public void scanningDeviceInit(Context context, OnScanDevListener listener) {
        scanContext = context.getApplicationContext();
        scanListener = listener;
    }

    /** Scans for watches (devices advertising the K6 service); each one found goes to the listener. */
    public void startScan() {
        if (scanContext == null) {
            return;
        }
        // Stopping first keeps a single active registration of scanCallback when startScan is
        // called twice.
        stopScan();
        BluetoothManager bm = scanContext.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
        // A missing Bluetooth service, adapter or LE scanner, as when Bluetooth is off, leaves
        // scanner null and the scan does not start.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        found.clear();
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
            // Only devices advertising the K6 service UUID are reported, and nothing is reported
            // while no listener is set.
            if (uuids == null || !uuids.contains(new ParcelUuid(K6Protocol.SERVICE)) || scanListener == null) {
                return;
            }
            String mac = result.getDevice().getAddress();
            // The advertised name is preferred, falling back to the device's own name, which may
            // be null.
            String name = record.getDeviceName() != null ? record.getDeviceName() : result.getDevice().getName();
            MyBleDevice device = null;
            // A repeated advertisement finds its existing entry by MAC, so each watch appears once
            // and keeps the name it was first seen with.
            for (MyBleDevice d : found) {
                if (d.getMacId().equals(mac)) {
                    device = d;
                }
            }
            if (device == null) {
                device = new MyBleDevice(mac, name);
                found.add(device);
            }
            scanListener.onFindDev(result);
            // The listener gets a copy, so it can keep the list while later results keep adding to
            // found.
            scanListener.onFindDevList(result, new ArrayList<>(found), device);
        }
    };

    /** Connects to the watch at mac and keeps it as the bound watch. */
    public void connectDev(String mac, String name) {
        if (link == null) {
            return;
        }
        // Address and name are stored before connecting, so reConnectDirect targets this watch
        // even if this connect fails.
        persistent.setBlueAddress(mac);
        persistent.setDevName(name);
        link.connect(mac);
    }

    /** Connects again to the bound watch; false when there is none. */
    public boolean reConnectDirect() {
        // An empty stored address means no watch has been bound by connectDev.
        if (link == null || persistent.getBlueAddress().isEmpty()) {
            return false;
        }
        return link.connect(persistent.getBlueAddress());
    }

    public void disConnect() {
        if (link != null) {
            link.disconnect();
        }
    }

    public boolean isConnectOk() {
        return link != null && link.isConnected();
    }

    /** Tells the watch the phone is ready; it answers with its features. */
    public void devicePairFinish(int value) {
        // Sent only while connected; otherwise the call is dropped without notice.
        if (isConnectOk()) {
            sendDataManager.sendDevicePairFinish((byte) value);
        }
    }

    public CEBlueSharedPreference getPersistent() {
        return persistent;
    }

    /** The sender while a watch is connected, else null. */
    public K6SendDataManager getSendBlueData() {
        // Callers must check for null: it is returned both before initProxy and while no watch is
        // connected.
        return isConnectOk() ? sendDataManager : null;
    }

    public K6SendDataManager getSendDataManager() {
        return getSendBlueData();
    }

    public K6RcvDataManager getRcvDataManager() {
        return rcvDataManager;
    }
}
