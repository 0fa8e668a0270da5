/*
 * Runs one BLE link to a K6 watch in a fixed order. connect calls connectGatt. The connected
 * callback asks for a 247-byte MTU, and the MTU result, or a refused request, starts service
 * discovery. Discovery checks for the K6 service and turns notifications on, and only the CCCD
 * write's success marks the link CONNECTED and starts sending. write queues chunk-sized pieces
 * that pump sends one at a time. Every callback is re-posted to the proxy's main-looper handler
 * and ignored unless its gatt is the current one.
 */
package ce.com.cenewbluesdk.proxy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_Action.RCVD;
import ce.com.cenewbluesdk.proxy.k6AnalysisDevData.K6RcvDataManager;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * The GATT link to one watch. Connecting: connectGatt, MTU, service discovery, notifications on
 * through the CCCD, then connected. Writes go out one chunk at a time; notified chunks are joined
 * into frames and dispatched. Every GATT callback is moved onto the main-looper handler, and the
 * link reports its state (K6_Action.RCVD BLUE_*) under RCVD_BLUE_CONNECT_STATE_CHANGE.
 */
public class K6BleLink {
    private static final String TAG = "K6BleLink";
    private static final int MTU = 247;

    private final Context context;
    private final CEDevK6Proxy proxy;
    private final K6RcvDataManager rcv;
    private final Handler handler;
    /**
     * The decoder keeps partial frames between notifications. close resets it so a new link never
     * joins bytes from the old one.
     */
    private final K6Protocol.Decoder decoder = new K6Protocol.Decoder();
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    /**
     * This is the default ATT MTU of 23 minus the 3-byte header. It is raised once an MTU is
     * agreed.
     */
    private int chunk = 20;
    /**
     * This is true while one write awaits its completion, which keeps at most one write
     * outstanding.
     */
    private boolean writing;
    private int state = RCVD.BLUE_DISCONNECT;

    public K6BleLink(Context context, CEDevK6Proxy proxy, K6RcvDataManager rcv) {
        this.context = context.getApplicationContext();
        this.proxy = proxy;
        this.rcv = rcv;
        this.handler = proxy.getHandler();
    }

    public boolean isConnected() {
        return state == RCVD.BLUE_CONNECTED;
    }

    /** Ends any link first, then connects to mac; false when there is no Bluetooth adapter. */
    public boolean connect(String mac) {
        BluetoothManager bm = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
        if (adapter == null || mac == null || mac.isEmpty()) {
            return false;
        }
        // Closing any old link first nulls gatt, so callbacks still posted for the old link fail
        // the g != gatt check.
        disconnect();
        // Android's getRemoteDevice rejects a lower-case MAC address, so the address is
        // upper-cased first.
        BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase(Locale.ROOT));
        setState(RCVD.BLUE_CONNECTING);
        // autoConnect is false, so this is a direct connect over LE transport.
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        return true;
    }

    /** Ends the link; reports disconnected if it was up or coming up. */
    public void disconnect() {
        // gatt is captured before close nulls it. Nulling it first makes any callbacks already
        // posted for this link be dropped.
        BluetoothGatt g = gatt;
        close();
        if (g != null) {
            g.disconnect();
            g.close();
        }
        // This avoids reporting DISCONNECT twice when nothing was up.
        if (state != RCVD.BLUE_DISCONNECT) {
            setState(RCVD.BLUE_DISCONNECT);
        }
    }

    private void close() {
        gatt = null;
        writeChar = null;
        queue.clear();
        writing = false;
        decoder.reset();
    }

    private void setState(int s) {
        state = s;
        // Listeners get the state later, through the main-looper handler, and not during this
        // call.
        proxy.sendMeg(proxy.createMessage(RCVD.RCVD_BLUE_CONNECT_STATE_CHANGE, s));
    }

    /** Queues an encoded frame; false when no link is up or coming up. */
    boolean write(byte[] frame) {
        // gatt is also set while the link is coming up. Frames written then wait in the queue
        // until onDescriptorWrite starts pump.
        if (gatt == null) {
            Log.w(TAG, "write with no link, dropped");
            return false;
        }
        // The current chunk size is used, so only frames queued after an MTU change use the larger
        // pieces.
        queue.addAll(K6Protocol.chunks(frame, chunk));
        pump();
        return true;
    }

    @SuppressWarnings("deprecation")
    private void pump() {
        if (writing || writeChar == null || !isConnected() || queue.isEmpty()) {
            return;
        }
        byte[] bytes = queue.poll();
        writing = true;
        boolean ok;
        // Android 13 and later take the bytes directly and return a status code. Earlier versions
        // set the characteristic's value and return a boolean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ok = gatt.writeCharacteristic(writeChar, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    == BluetoothGatt.GATT_SUCCESS;
        } else {
            writeChar.setValue(bytes);
            writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            ok = gatt.writeCharacteristic(writeChar);
        }
        // A refused write gets no completion callback to clear writing, so the queue would stall.
        // The link is ended instead.
        if (!ok) {
            Log.w(TAG, "write refused, link dropped");
            disconnect();
        }
    }

    private void onReceived(BluetoothGatt g, byte[] value) {
        handler.post(() -> {
            if (g != gatt) {
                return;
            }
            // One notification can complete zero, one or several frames, and each is dispatched in
            // order.
            for (CEDevData d : decoder.feed(value)) {
                rcv.dispatch(d);
            }
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                // If the MTU request cannot be sent, onMtuChanged never runs, so discovery starts
                // here instead.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.requestMtu(MTU)) {
                        g.discoverServices();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    g.close();
                    close();
                    setState(RCVD.BLUE_DISCONNECT);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // With the requested 247, each write carries 244 bytes. If the request fails,
                    // the earlier size stays.
                    chunk = mtu - 3;
                }
                // Discovery runs whatever the MTU outcome.
                g.discoverServices();
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                BluetoothGattService svc = g.getService(K6Protocol.SERVICE);
                BluetoothGattCharacteristic notify = svc == null ? null : svc.getCharacteristic(K6Protocol.NOTIFY);
                BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(K6Protocol.CCCD);
                // setCharacteristicNotification only enables local delivery. The CCCD write below
                // is what makes the watch send notifications.
                if (cccd == null || svc.getCharacteristic(K6Protocol.WRITE) == null
                        || !g.setCharacteristicNotification(notify, true)) {
                    Log.w(TAG, "not a K6 watch: service or notifications missing");
                    disconnect();
                    return;
                }
                writeChar = svc.getCharacteristic(K6Protocol.WRITE);
                // The link is not reported connected yet; that waits for this descriptor write to
                // succeed.
                writeDescriptor(g, cccd);
            });
        }

        @SuppressWarnings("deprecation")
        private void writeDescriptor(BluetoothGatt g, BluetoothGattDescriptor d) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                g.writeDescriptor(d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(d);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    disconnect();
                    return;
                }
                setState(RCVD.BLUE_CONNECTED);
                // This sends any frames queued while the link was coming up.
                pump();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                // writing is cleared whatever the status, so a failed chunk is not resent and the
                // next one goes out.
                writing = false;
                pump();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            // Android 13 and later deliver here. The copy is made before posting to the handler,
            // so later notifications cannot change the bytes.
            onReceived(g, value.clone());
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Earlier versions deliver here, where getValue is the characteristic's shared buffer.
            // The buffer is copied before the next notification overwrites it.
            onReceived(g, c.getValue().clone());
        }
    };
}
