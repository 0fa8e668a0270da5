/*
 * Keeps one GATT link to the ring in a process-wide singleton. startConnect drops any previous
 * link and arms a 20-second timeout. The link counts as up only after service discovery and the
 * CCCD writes, which run in sequence for the notify characteristic and, if present, the OTA
 * characteristic. Outgoing frames for both characteristics share one FIFO, so only one
 * characteristic write is in flight at a time. Every posted handler first checks that its
 * BluetoothGatt is still the current one, so late events from a closed link are ignored. linkLost
 * does the shared teardown for timeouts, manual disconnects, dropped links and setup errors.
 */
package com.example.blesdk.blering

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.blesdk.bean.function.SupportMenuBean
import com.example.blesdk.ble.bean.BleDevice
import com.example.blesdk.rwbaselibrary.XLogUtils
import com.example.blesdk.service.PXIOtaService
import java.util.UUID

/**
 * The link to the ring over Android GATT: connects, discovers the ring service, enables
 * notifications, writes frames one at a time and hands what arrives to RingBleDataManager (or to
 * PXIOtaService for the OTA characteristic). Every GATT callback is moved onto the main looper,
 * where the data manager, its timeouts and the plugin live.
 */
@SuppressLint("MissingPermission")
object RingConnectBleService {
    private const val TAG = "RingConnectBleService"
    /**
     * If notifications are not fully enabled within this time, linkLost(TIMEOUT) runs. It is
     * cancelled by closeGatt or when the last CCCD write completes.
     */
    private const val CONNECT_TIMEOUT_MS = 20_000L

    /**
     * Receives link events, write results and notify payloads; while it is null they are dropped.
     */
    var ringBleRawCallback: RingBleRawCallback? = null

    /**
     * Set by init, keeping the application context when there is one. startConnect fails with
     * UNKNOWN while it is null.
     */
    private var context: Context? = null
    private var connectCallback: RingConnectBleCallback? = null
    /**
     * GATT callbacks, the connect timeout and write-failure follow-ups all run on this main-looper
     * handler, one after another.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The live client. Handlers compare their BluetoothGatt against it and drop events from any
     * replaced or closed instance.
     */
    private var gatt: BluetoothGatt? = null
    private var device: BleDevice? = null
    /**
     * Set by onServices and cleared by closeGatt; while it is null, write() drops frames.
     */
    private var writeChar: BluetoothGattCharacteristic? = null
    /**
     * Stays null if the ring lacks the OTA characteristic or its notifications could not be
     * enabled, and sendPXICmd then drops data.
     */
    private var otaChar: BluetoothGattCharacteristic? = null
    /**
     * Characteristics still waiting for their CCCD write. They are enabled one per
     * onDescriptorWrite, never in parallel.
     */
    private val pendingNotify = ArrayDeque<BluetoothGattCharacteristic>()
    /**
     * Each entry keeps its target characteristic, so app frames and OTA frames share one ordered
     * queue.
     */
    private val writeQueue = ArrayDeque<Pair<BluetoothGattCharacteristic, ByteArray>>()
    /**
     * True while a write awaits its onCharacteristicWrite or its reposted failure. enqueueWrite
     * starts nextWrite only when this is false.
     */
    private var writing = false

    /**
     * Volatile because isBleConnected can be read off the main thread. It is true only from the
     * last CCCD write until linkLost or a new startConnect.
     */
    @Volatile
    private var connected = false

    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly this posting.
     */
    private val connectTimeout = Runnable { linkLost(RingBleError.TIMEOUT) }

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun setRingConnectCallback(cb: RingConnectBleCallback) {
        connectCallback = cb
    }

    fun isBleConnected(): Boolean = connected

    fun isBluetoothOpen(): Boolean = adapter()?.isEnabled == true

    /**
     * Prefers the adapter of the stored context's BluetoothManager and falls back to the default
     * adapter when init was not called.
     */
    private fun adapter(): BluetoothAdapter? =
        (context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
            ?: BluetoothAdapter.getDefaultAdapter()

    /**
     * Each call closes the previous GATT first. A link that was fully up is reported as
     * disconnected with reason "reconnect" before the new attempt starts.
     */
    fun startConnect(device: BleDevice, isReconnect: Boolean) {
        XLogUtils.saveDeviceLog(TAG, "startConnect", device.bleMac, isReconnect)
        closeGatt()
        if (connected) {
            connected = false
            ringBleRawCallback?.onDisconnected("reconnect")
        }
        this.device = device
        connectCallback?.onRingConnecting(device)
        val ctx = context
        // getRemoteDevice throws IllegalArgumentException for a malformed address, which is
        // treated here as no device. The platform accepts only upper-case hex, so the MAC is
        // uppercased.
        val remote: BluetoothDevice? = try {
            adapter()?.getRemoteDevice(device.bleMac.uppercase())
        } catch (e: IllegalArgumentException) {
            null
        }
        // The failure is posted, so onRingConnectFailed arrives after startConnect returns; no
        // timeout is armed on this path.
        if (ctx == null || remote == null || !isBluetoothOpen()) {
            handler.post { connectCallback?.onRingConnectFailed(device, RingBleError.UNKNOWN) }
            return
        }
        // The timeout is armed before connectGatt. autoConnect false makes this a direct attempt,
        // and TRANSPORT_LE forces LE on dual-mode devices.
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS)
        gatt = remote.connectGatt(ctx, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    /**
     * Does nothing without a GATT or a link. linkLost tears down at once instead of waiting for
     * the disconnect callback; that callback is then ignored because gatt is already null.
     */
    fun disconnectManually() {
        XLogUtils.saveDeviceLog(TAG, "disconnectManually")
        if (gatt == null && !connected) return
        gatt?.disconnect()
        linkLost(RingBleError.MANUAL_DISCONNECT)
    }

    fun write(data: ByteArray) {
        enqueueWrite(writeChar, data)
    }

    fun sendPXICmd(data: ByteArray) {
        enqueueWrite(otaChar, data)
    }

    /**
     * Ignored until the first startConnect, since device is never cleared.
     */
    fun updateFunctionMenu(bean: SupportMenuBean) {
        val dev = device ?: return
        connectCallback?.onRingDidFunctionMenu(dev, bean)
    }

    /**
     * Checks gatt as well as the characteristic because closeGatt clears both. Once onServices has
     * set writeChar, frames queue even before notifications are up.
     */
    private fun enqueueWrite(ch: BluetoothGattCharacteristic?, data: ByteArray) {
        if (ch == null || gatt == null) {
            XLogUtils.saveDeviceLog(TAG, "write dropped: not connected")
            return
        }
        writeQueue.addLast(ch to data)
        if (!writing) nextWrite()
    }

    /**
     * A non-success status from the synchronous writeCharacteristic means no write callback
     * follows. writeDone is posted instead, so writing clears and the queue keeps moving.
     */
    private fun nextWrite() {
        val g = gatt ?: return
        // If the queue is empty, writing keeps its last value (false after writeDone), and the
        // next enqueueWrite restarts the chain.
        val (ch, data) = writeQueue.removeFirstOrNull() ?: return
        writing = true
        val status = g.writeCharacteristic(ch, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
        if (status != BluetoothGatt.GATT_SUCCESS) {
            handler.post { writeDone(g, ch, status) }
        }
    }

    /**
     * An OTA write is always reported to PXIOtaService, whatever its status; other writes go to
     * the raw callback as success or failure.
     */
    private fun writeDone(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
        if (g != gatt) return
        writing = false
        if (ch.uuid == RingProtocol.OTA_UUID) {
            PXIOtaService.pxiOnCharacteristicWriteFinish()
        } else if (status == BluetoothGatt.GATT_SUCCESS) {
            ringBleRawCallback?.onWriteSuccess()
        } else {
            ringBleRawCallback?.onWriteFail()
        }
        // A callback above may have enqueued a frame and already started it; this check keeps a
        // second write from starting alongside it.
        if (!writing) nextWrite()
    }

    /**
     * Resets every per-link field and cancels the timeout, and queued writes are discarded without
     * callbacks. connected and device are left to the callers.
     */
    private fun closeGatt() {
        handler.removeCallbacks(connectTimeout)
        gatt?.close()
        gatt = null
        writeChar = null
        otaChar = null
        pendingNotify.clear()
        writeQueue.clear()
        writing = false
    }

    /**
     * device and the old connected value are read before closeGatt. onDisconnected therefore fires
     * only for a link that was fully up, while onRingConnectFailed fires for any loss once a
     * device was set, manual ones included.
     */
    private fun linkLost(reason: RingBleError) {
        val dev = device
        val wasConnected = connected
        connected = false
        closeGatt()
        XLogUtils.saveDeviceLog(TAG, "link lost", reason)
        if (wasConnected) ringBleRawCallback?.onDisconnected(reason.name)
        PXIOtaService.pxiRingBleDisConnect()
        if (dev != null) connectCallback?.onRingConnectFailed(dev, reason)
    }

    /**
     * Any other status becomes UNKNOWN, including 0 (GATT_SUCCESS) on a plain remote disconnect.
     */
    private fun errorOf(status: Int): RingBleError = when (status) {
        133 -> RingBleError.GATT_133
        62 -> RingBleError.GATT_62
        8 -> RingBleError.GATT_8
        else -> RingBleError.UNKNOWN
    }

    /**
     * Other states reported with success status, such as connecting, are ignored. Example: status
     * 8 with STATE_DISCONNECTED leads to linkLost(GATT_8).
     */
    private fun onStateChange(g: BluetoothGatt, status: Int, newState: Int) {
        if (g != gatt) return
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (!g.discoverServices()) linkLost(RingBleError.UNKNOWN)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            linkLost(errorOf(status))
        }
    }

    /**
     * The ring service must have both the write and notify characteristics; OTA is optional.
     * Notify is queued first, so the link fails if it cannot be enabled, while OTA follows and may
     * be skipped.
     */
    private fun onServices(g: BluetoothGatt, status: Int) {
        if (g != gatt) return
        val service = g.getService(RingProtocol.SERVICE_UUID)
        val w = service?.getCharacteristic(RingProtocol.WRITE_UUID)
        val n = service?.getCharacteristic(RingProtocol.NOTIFY_UUID)
        if (status != BluetoothGatt.GATT_SUCCESS || w == null || n == null) {
            g.disconnect()
            linkLost(RingBleError.UNKNOWN)
            return
        }
        writeChar = w
        otaChar = service.getCharacteristic(RingProtocol.OTA_UUID)
        pendingNotify.clear()
        pendingNotify.add(n)
        otaChar?.let { pendingNotify.add(it) }
        enableNextNotify(g)
    }

    /** Enables notifications one characteristic at a time; the link is up after the last. */
    private fun enableNextNotify(g: BluetoothGatt) {
        val ch = pendingNotify.removeFirstOrNull()
        // An empty queue means the last CCCD write finished or OTA was skipped. Only here is the
        // link marked connected and the timeout cancelled.
        if (ch == null) {
            handler.removeCallbacks(connectTimeout)
            connected = true
            device?.let { connectCallback?.onRingConnected(it) }
            ringBleRawCallback?.onConnected()
            return
        }
        val cccd = ch.getDescriptor(RingProtocol.CCCD_UUID)
        // A synchronous failure at any step produces no onDescriptorWrite, so it is handled here.
        // OTA is skipped by moving to the next item, and anything else ends the link.
        if (!g.setCharacteristicNotification(ch, true) || cccd == null ||
            g.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) != BluetoothGatt.GATT_SUCCESS
        ) {
            if (ch.uuid == RingProtocol.OTA_UUID) {
                otaChar = null
                enableNextNotify(g)
            } else {
                g.disconnect()
                linkLost(RingBleError.UNKNOWN)
            }
        }
    }

    /**
     * Notifications from any other UUID are dropped.
     */
    private fun onNotify(g: BluetoothGatt, uuid: UUID, value: ByteArray) {
        if (g != gatt) return
        if (uuid == RingProtocol.OTA_UUID) PXIOtaService.ble_receive_data(value)
        else if (uuid == RingProtocol.NOTIFY_UUID) ringBleRawCallback?.onNotify(value)
    }

    /**
     * The platform calls these methods on its own thread; each one only reposts its work to the
     * handler.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            handler.post { onStateChange(g, status, newState) }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            handler.post { onServices(g, status) }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            handler.post {
                if (g != gatt) return@post
                // A failed OTA CCCD write only clears otaChar and continues the chain, while a
                // failed notify CCCD write ends the link with the mapped status.
                if (status == BluetoothGatt.GATT_SUCCESS || d.characteristic.uuid == RingProtocol.OTA_UUID) {
                    if (status != BluetoothGatt.GATT_SUCCESS) otaChar = null
                    enableNextNotify(g)
                } else {
                    g.disconnect()
                    linkLost(errorOf(status))
                }
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            handler.post { writeDone(g, ch, status) }
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray) {
            // The value is copied before posting, so the main thread reads a snapshot that no
            // later notification can change.
            val copy = value.copyOf()
            handler.post { onNotify(g, ch.uuid, copy) }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic) {
            // On the older callback the value is read from the characteristic, which later
            // notifications overwrite, hence the copy. A null value is dropped.
            val copy = ch.value?.copyOf() ?: return
            handler.post { onNotify(g, ch.uuid, copy) }
        }
    }
}
