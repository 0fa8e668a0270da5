/*
 * Singleton that owns the single GATT link: connect() closes any earlier link, arms a timeout and
 * opens an LE connection, and every stack callback is posted to the main looper. Callbacks act
 * only when they come from the current gatt object and are then turned into local broadcasts.
 * Writes, reads and notification changes go through BleThreadManager so that one GATT operation
 * runs at a time, and each write, read or descriptor callback calls done() to release the next
 * one. On a drop the state is cleared, the queue and the waiting request callbacks are emptied,
 * and a reconnect to the saved address is scheduled while reconnecting is enabled. After service
 * discovery, notifications on the read characteristic are turned on so incoming frames reach
 * QCDataParser.
 */
package com.lanriren.ble.base.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanriren.ble.base.bluetooth.queue.BleThreadManager;
import com.lanriren.ble.base.communication.Constants;

import java.util.UUID;

/**
 * The GATT link to one ring: connect, service discovery, notifications, queued writes and reads. Every GATT
 * callback is moved onto the main looper and announced as a local broadcast (actions below).
 */
public final class BleBaseControl {
    /**
     * Receivers match these action strings exactly; BleOperateManager.init subscribes through
     * these constants.
     */
    public static final String ACTION_START_CONNECT = "com.qc.sdk.ble.start_connect";
    public static final String ACTION_GATT_CONNECTED = "com.qc.sdk.ble.gatt_connected";
    public static final String ACTION_GATT_DISCONNECTED = "com.qc.sdk.ble.gatt_disconnected";
    public static final String ACTION_SERVICE_DISCOVERED = "com.qc.sdk.ble.service_discovered";
    public static final String ACTION_CHARACTERISTIC_READ = "com.qc.sdk.ble.characteristic_read";
    public static final String ACTION_CHARACTERISTIC_CHANGED = "com.qc.characteristic_changed_qc";
    public static final String ACTION_CHARACTERISTIC_WRITE = "com.qc.characteristic_write_qc";
    public static final String ACTION_DESCRIPTOR_WRITE = "com.qc.sdk.ble.descriptor.write";
    /** A connect attempt got no answer from the stack within {@link #CONNECT_TIMEOUT_MS}. */
    public static final String ACTION_NO_CALLBACK = "com.qc.sdk.ble.BLE_NO_CALLBACK";
    public static final long CONNECT_TIMEOUT_MS = 30_000;
    private static final String TAG = "BleBaseControl";
    /**
     * Delay between a drop and the automatic reconnect attempt.
     */
    private static final long RECONNECT_DELAY_MS = 3000;
    private static final BleBaseControl INSTANCE = new BleBaseControl();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The current link. Any callback whose BluetoothGatt is not this object is treated as stale
     * and ignored. The fields are volatile because queued operations and callers on other threads
     * read them.
     */
    private volatile BluetoothGatt gatt;
    private volatile String mDeviceAddress;
    private volatile boolean mIsConnected;
    private volatile boolean connecting;
    /**
     * Starts true, so a drop triggers a reconnect until setNeedReconnect(false) is called.
     */
    private volatile boolean needReconnect = true;
    /**
     * The value handed to the last write; the write callback does not carry it, so it is echoed
     * from here in the write broadcast.
     */
    private volatile byte[] lastWrite;
    private final BluetoothGattCallback callback = new GattCallback();
    /**
     * A single Runnable instance, so that removeCallbacks can cancel exactly this pending timeout.
     */
    private final Runnable connectTimeout = this::connectTimedOut;

    public static BleBaseControl getInstance() {
        return INSTANCE;
    }

    /** The link's GATT when it belongs to {@code mac}, else null. */
    public BluetoothGatt getGatt(String mac) {
        BluetoothGatt g = gatt;
        // The address comparison ignores case, so "aa:bb:…" matches "AA:BB:…".
        return g != null && mac != null && mac.equalsIgnoreCase(g.getDevice().getAddress()) ? g : null;
    }

    public void setNeedReconnect(boolean needReconnect) {
        this.needReconnect = needReconnect;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean ismIsConnected() {
        return mIsConnected;
    }

    public String getmDeviceAddress() {
        return mDeviceAddress;
    }

    BluetoothDevice getConnectedDevice() {
        BluetoothGatt g = gatt;
        // The result is null during a pending attempt; a device is returned only once the link is
        // up.
        return mIsConnected && g != null ? g.getDevice() : null;
    }

    void connect(Context context, String mac) {
        BluetoothGatt old = gatt;
        if (old != null) {
            // The old gatt is closed before it is replaced; its late callbacks then fail the
            // identity check against the new gatt.
            old.close();
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        mDeviceAddress = mac;
        mIsConnected = false;
        connecting = true;
        // Operations queued for the previous link are dropped so they cannot run against the new
        // one.
        BleThreadManager.getInstance().clean();
        Intent start = new Intent(ACTION_START_CONNECT).putExtra("ADDRESS", mac).putExtra("DEVICE", device);
        send(start);
        // Any earlier timeout is cancelled first, so exactly one 30 s timer runs per attempt.
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        // autoConnect is false, for a direct attempt; TRANSPORT_LE forces the LE transport for
        // dual-mode devices.
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    private void connectTimedOut() {
        BluetoothGatt g = gatt;
        // The timer acts only while this attempt is still pending; once linkUp or disconnect has
        // run, it does nothing.
        if (!connecting || mIsConnected || g == null) {
            return;
        }
        // gatt is cleared before close, so any callback that arrives late is ignored.
        gatt = null;
        connecting = false;
        g.close();
        send(new Intent(ACTION_NO_CALLBACK).putExtra("DEVICE", g.getDevice())
                .putExtra("ADDRESS", g.getDevice().getAddress()));
    }

    /** Drops the link (or the attempt); the link state is cleared at once. */
    void disconnect() {
        BluetoothGatt g = gatt;
        // The flags are cleared first. If the link was up, linkDown runs at once and nulls gatt,
        // so the stack's later DISCONNECTED callback is ignored. If only an attempt was pending,
        // gatt stays set until a later callback or the next connect closes it.
        boolean wasUp = mIsConnected;
        mIsConnected = false;
        connecting = false;
        if (g == null) {
            return;
        }
        g.disconnect();
        if (wasUp) {
            linkDown(g);
        }
    }

    /** Queues a write of {@code value} to a characteristic of the link. */
    public void write(UUID service, UUID characteristic, byte[] value) {
        // A queued operation returns false when it cannot start; the queue then moves on without
        // waiting for a callback.
        BleThreadManager.getInstance().add(() -> {
            BluetoothGattCharacteristic ch = find(service, characteristic);
            if (ch == null) {
                Log.w(TAG, "write: no characteristic " + characteristic);
                return false;
            }
            lastWrite = value;
            // The write type is with-response when the characteristic has PROPERTY_WRITE,
            // otherwise no-response. For example, a characteristic offering only
            // PROPERTY_WRITE_NO_RESPONSE gets WRITE_TYPE_NO_RESPONSE.
            int type = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            // From API 33 the write takes the value directly and returns a status code. Older
            // platforms need the value and type set on the shared characteristic object first.
            if (Build.VERSION.SDK_INT >= 33) {
                return gatt.writeCharacteristic(ch, value, type) == BluetoothGatt.GATT_SUCCESS;
            }
            ch.setWriteType(type);
            ch.setValue(value);
            return gatt.writeCharacteristic(ch);
        });
    }

    /** Queues a read of a characteristic; the value comes back as a characteristic_read broadcast. */
    public void read(UUID service, UUID characteristic) {
        BleThreadManager.getInstance().add(() -> {
            BluetoothGattCharacteristic ch = find(service, characteristic);
            // Short-circuit: with no characteristic there is no read call, and false releases the
            // queue at once.
            return ch != null && gatt.readCharacteristic(ch);
        });
    }

    /** Queues turning a characteristic's notifications on or off (locally and in its CCCD). */
    public void setNotify(UUID service, UUID characteristic, boolean enable) {
        BleThreadManager.getInstance().add(() -> {
            BluetoothGattCharacteristic ch = find(service, characteristic);
            // Enabling locally only routes notifications to this callback. The CCCD write below is
            // what tells the ring to send them. If the CCCD is missing, the local setting stays on
            // but the operation reports false.
            if (ch == null || !gatt.setCharacteristicNotification(ch, enable)) {
                Log.w(TAG, "notify " + enable + " refused for " + characteristic);
                return false;
            }
            BluetoothGattDescriptor d = ch.getDescriptor(Constants.UUID_CCCD);
            if (d == null) {
                return false;
            }
            byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            if (Build.VERSION.SDK_INT >= 33) {
                return gatt.writeDescriptor(d, value) == BluetoothGatt.GATT_SUCCESS;
            }
            d.setValue(value);
            return gatt.writeDescriptor(d);
        });
    }

    private BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        BluetoothGatt g = gatt;
        // The lookup returns null whenever the link is not up, so operations still queued after a
        // drop fail fast instead of touching a closed gatt.
        BluetoothGattService s = g == null || !mIsConnected ? null : g.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private void send(Intent intent) {
        // Without an application context the broadcast is silently dropped.
        Context context = BleOperateManager.getInstance().getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void linkUp(BluetoothGatt g) {
        // The identity check ignores a connect that belongs to a gatt already replaced or closed.
        if (g != gatt) {
            return;
        }
        mIsConnected = true;
        connecting = false;
        handler.removeCallbacks(connectTimeout);
        BluetoothDevice device = g.getDevice();
        DeviceManager.getInstance().setDevice(device.getAddress(), device.getName());
        send(new Intent(ACTION_GATT_CONNECTED).putExtra("DEVICE", device).putExtra("ADDRESS", device.getAddress()));
        // Discovery starts only after the connected broadcast has been sent; its result arrives
        // through onServicesDiscovered.
        g.discoverServices();
    }

    private void linkDown(BluetoothGatt g) {
        if (g != gatt) {
            return;
        }
        // Order matters here. gatt is nulled before close so late callbacks are ignored. The queue
        // and the table of waiting request callbacks are emptied so nothing waits on a dead link.
        gatt = null;
        mIsConnected = false;
        connecting = false;
        g.close();
        BleThreadManager.getInstance().clean();
        BleOperateManager.getInstance().getLocalWriteRequestConcurrentHashMap().clear();
        send(new Intent(ACTION_GATT_DISCONNECTED).putExtra("DEVICE", g.getDevice())
                .putExtra("ADDRESS", g.getDevice().getAddress()));
        String mac = BleOperateManager.getInstance().getReConnectMac();
        if (needReconnect && mac != null) {
            Context context = BleOperateManager.getInstance().getContext();
            // The conditions are checked again when the timer fires, so a disconnect() or a new
            // connect during the 3 s cancels the reconnect. The address is the one saved at the
            // time of the drop.
            handler.postDelayed(() -> {
                if (needReconnect && gatt == null && context != null) {
                    connect(context, mac);
                }
            }, RECONNECT_DELAY_MS);
        }
    }

    private void changed(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
        if (g != gatt || value == null) {
            return;
        }
        UUID uuid = ch.getUuid();
        // Only frames from the read characteristic are parsed, but every change is broadcast with
        // its UUID and bytes.
        if (Constants.UUID_READ.equals(uuid)) {
            QCDataParser.parse(value);
        }
        send(new Intent(ACTION_CHARACTERISTIC_CHANGED).putExtra("ADDRESS", g.getDevice().getAddress())
                .putExtra("CHARACTER_UUID", uuid.toString()).putExtra("VALUE", value));
    }

    private void servicesDiscovered(BluetoothGatt g) {
        if (g != gatt) {
            return;
        }
        // The notification change is only queued here, so the service-discovered broadcast can
        // reach receivers before the CCCD write has completed.
        setNotify(Constants.UUID_SERVICE, Constants.UUID_READ, true);
        send(new Intent(ACTION_SERVICE_DISCOVERED));
    }

    private void afterRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
        // done() runs whatever the status, and also for a stale gatt, because this callback ends
        // the queue's running operation.
        BleThreadManager.getInstance().done();
        // Failed reads send no broadcast.
        if (g == gatt && status == BluetoothGatt.GATT_SUCCESS) {
            send(new Intent(ACTION_CHARACTERISTIC_READ).putExtra("CHARACTER_UUID", ch.getUuid().toString())
                    .putExtra("VALUE", value));
        }
    }

    /** Hops every callback onto the main looper. */
    private final class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Posting to the main looper runs every state change on one thread. Only CONNECTED and
            // DISCONNECTED are acted on, and the status code is not used.
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    linkUp(g);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    linkDown(g);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> servicesDiscovered(g));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            // The value is copied before posting, so the handler works on a snapshot of the bytes
            // as delivered.
            byte[] copy = value == null ? null : value.clone();
            handler.post(() -> changed(g, ch, copy));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            // On this older callback form the value is carried only on the characteristic, so it
            // is read and copied from there.
            byte[] value = ch.getValue();
            byte[] copy = value == null ? null : value.clone();
            handler.post(() -> changed(g, ch, copy));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            byte[] copy = value == null ? null : value.clone();
            handler.post(() -> afterRead(g, ch, copy, status));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue();
            byte[] copy = value == null ? null : value.clone();
            handler.post(() -> afterRead(g, ch, copy, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            // Only one queued operation runs at a time, so lastWrite here is the value of the
            // write this callback answers.
            byte[] copy = lastWrite;
            handler.post(() -> {
                // The queue is released whatever the status; the broadcast does not say whether
                // the write succeeded.
                BleThreadManager.getInstance().done();
                if (g == gatt) {
                    send(new Intent(ACTION_CHARACTERISTIC_WRITE).putExtra("DATA", copy));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // The UUID is read on the callback thread before posting.
            String uuid = d.getCharacteristic().getUuid().toString();
            handler.post(() -> {
                BleThreadManager.getInstance().done();
                if (g == gatt) {
                    // The status is passed on so that receivers can tell whether the CCCD write
                    // failed.
                    send(new Intent(ACTION_DESCRIPTOR_WRITE).putExtra("CHARACTER_UUID", uuid).putExtra("STATUS", status));
                }
            });
        }
    }
}
