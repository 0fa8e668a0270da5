/*
 * Robolectric tests of the SDK's GATT link. BleOperateManager connects to a shadow device whose
 * interceptor supplies the ring's service. Requests then leave as characteristic writes, replies
 * arrive through the notify characteristic, pushed messages are framed, and disconnecting leaves
 * no pending writes. Two further tests cover a connect attempt that gets no answer and scanning
 * followed by unbinding. The link reports its states as local broadcasts, and the tests idle the
 * main looper before each check.
 */
package com.lanriren.ble.base

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanriren.ble.base.bluetooth.BleBaseControl
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.Constants
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.req.BaseReqCmd
import com.lanriren.ble.base.communication.req.SimpleKeyReq
import com.lanriren.ble.base.communication.rsp.BatteryRsp
import com.lanriren.ble.base.scan.BleScannerHelper
import com.lanriren.ble.base.util.MessPushUtil
import com.lanriren.ble.base.scan.ScanRecord
import com.lanriren.ble.base.scan.ScanWrapperCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The SDK's GATT link against Robolectric's Bluetooth shadows: connect, discover, notify, write, reply, drop. */
@RunWith(RobolectricTestRunner::class)
class BleLinkTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun linkCarriesRequestsAndRepliesAndAnnouncesItsStates() {
        val app = RuntimeEnvironment.getApplication()
        val manager = BleOperateManager.getInstance(app)
        manager.init()
        val events = mutableListOf<String>()
        val writes = mutableListOf<ByteArray>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The receiver keeps the last dot-separated part of each action name. It also
                // keeps any DATA extra, which is how the written request bytes are collected.
                events += intent.action!!.substringAfterLast('.')
                intent.getByteArrayExtra("DATA")?.let { writes += it }
            }
        }, IntentFilter().apply {
            listOf(BleBaseControl.ACTION_GATT_CONNECTED, BleBaseControl.ACTION_GATT_DISCONNECTED,
                BleBaseControl.ACTION_SERVICE_DISCOVERED, BleBaseControl.ACTION_CHARACTERISTIC_WRITE,
                BleBaseControl.ACTION_DESCRIPTOR_WRITE).forEach { addAction(it) }
        })
        val mac = "C0:FF:EE:00:00:01"
        val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        // The notify characteristic is created outside the interceptor so the test can later fire
        // changes on it. Its CCCD descriptor lets the link write the notification setting.
        val notify = BluetoothGattCharacteristic(Constants.UUID_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(Constants.UUID_CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        var ring: BluetoothGatt? = null
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val service = BluetoothGattService(Constants.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            service.addCharacteristic(BluetoothGattCharacteristic(Constants.UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            service.addCharacteristic(notify)
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(notify)
            ring = gatt
            // The connection is announced through a posted task, so it completes only when the
            // looper is idled; that is why isConnecting is still true just after connectDirectly.
            Handler(Looper.getMainLooper()).post { shadowOf(gatt).notifyConnection(mac) }
        }

        manager.connectDirectly(mac)
        assertTrue(BleBaseControl.getInstance().isConnecting)
        idle()
        assertTrue(manager.isConnected)
        // The link broadcasts connection, then service discovery, then one write event, in that
        // order.
        assertEquals(listOf("gatt_connected", "service_discovered", "write"), events)
        assertTrue(BleBaseControl.getInstance().getGatt(mac)!!.getService(Constants.UUID_SERVICE) != null)

        val battery = mutableListOf<BatteryRsp>()
        CommandHandle.getInstance().executeReqCmd(SimpleKeyReq(3), ICommandResponse<BatteryRsp> { battery += it })
        idle()
        // The DATA extras so far contain only this request, so its bytes must match a freshly
        // built SimpleKeyReq(3).
        assertArrayEquals(SimpleKeyReq(3).data, writes.single())

        // The reply is 16 bytes: byte 0 repeats the request's key 3, byte 1 carries the value 64,
        // and byte 15 holds the checksum computed over the frame.
        val reply = ByteArray(16).also { it[0] = 3; it[1] = 64; it[15] = BaseReqCmd.checksum(it) }
        // Calling the captured GATT's callback directly stands in for the ring sending a
        // notification.
        shadowOf(ring!!).gattCallback.onCharacteristicChanged(ring!!, notify, reply)
        idle()
        assertEquals(64, battery.single().batteryValue)

        // a pushed message goes out in order, in frames that never split a character
        val text = "Встреча в 10:30 ✓"
        MessPushUtil.pushMsg(2, text)
        idle()
        // The first entry in writes is the battery request, so it is dropped.
        val pushed = writes.drop(1)
        // Every frame starts with the push command and then the type 2 passed to pushMsg. Byte 2
        // counts up from 0, and byte 3 is 1 only on the last frame.
        assertTrue(pushed.size > 1 && pushed.all { it[0].toInt() == Constants.CMD_MESSAGE_PUSH && it[1].toInt() == 2 })
        assertEquals(pushed.indices.toList(), pushed.map { it[2].toInt() })
        assertEquals(pushed.map { if (it === pushed.last()) 1 else 0 }, pushed.map { it[3].toInt() })
        // Text occupies bytes 4 to 14, eleven per frame, and zero padding is trimmed before the
        // parts are joined.
        val parts = pushed.map { String(it.copyOfRange(4, 15), Charsets.UTF_8).trimEnd('\u0000') }
        assertEquals(text, parts.joinToString(""))

        manager.disconnect()
        idle()
        assertFalse(manager.isConnected)
        assertEquals("gatt_disconnected", events.last())
        // After disconnecting, no write request is left waiting in the manager's map.
        assertTrue(manager.localWriteRequestConcurrentHashMap.isEmpty())
    }

    @Test
    fun connectAttemptWithoutAnswerIsGivenUp() {
        val app = RuntimeEnvironment.getApplication()
        val events = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { events += intent.getStringExtra("ADDRESS") }
        }, IntentFilter(BleBaseControl.ACTION_NO_CALLBACK))
        // This device has no connection interceptor, so the connect attempt never gets an answer.
        BleOperateManager.getInstance(app).connectDirectly("C0:FF:EE:00:00:02")
        // Advancing the looper one millisecond past CONNECT_TIMEOUT_MS fires the timeout, which
        // broadcasts ACTION_NO_CALLBACK with the address and clears isConnecting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleBaseControl.CONNECT_TIMEOUT_MS + 1))
        assertEquals(listOf<String?>("C0:FF:EE:00:00:02"), events)
        assertFalse(BleBaseControl.getInstance().isConnecting)
        // The manager is a shared instance, so the test disconnects it before finishing.
        BleOperateManager.getInstance().disconnect()
    }

    @Test
    fun scanReportsAdvertisementsAndUnbindRemovesTheBond() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("C0:FF:EE:00:00:03")
        shadowOf(device).setName("R02")
        // These are standard advertising structures: length 4 with type 0x09 for the complete name
        // "R02", then length 5 with type 0xFF for manufacturer data, company id 0x1234
        // little-endian, and the data bytes 7 and 8.
        val adv = byteArrayOf(4, 0x09, 'R'.code.toByte(), '0'.code.toByte(), '2'.code.toByte(), 5, 0xFF.toByte(), 0x34, 0x12, 7, 8)
        // parseFromBytes is not public API, so it is reached by reflection.
        val record = android.bluetooth.le.ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)
            .invoke(null, adv) as android.bluetooth.le.ScanRecord
        shadowOf(adapter.bluetoothLeScanner).addScanResult(android.bluetooth.le.ScanResult(device, record, -60, 0))
        val seen = mutableListOf<String>()
        BleScannerHelper.getInstance().scanDevice(app, null, object : ScanWrapperCallback {
            override fun onStart() { seen += "start" }
            override fun onStop() { seen += "stop" }
            override fun onParsedData(d: BluetoothDevice, r: ScanRecord) {
                seen += "${r.deviceName} ${r.manufacturerData.keyAt(0)} ${r.manufacturerData.valueAt(0).toList()}"
            }
            override fun onBatchScanResults(results: List<android.bluetooth.le.ScanResult>) {}
            override fun onScanFailed(errorCode: Int) { seen += "failed" }
            override fun onLeScan(d: BluetoothDevice, rssi: Int, bytes: ByteArray?) { seen += "${d.address} $rssi" }
        })
        BleScannerHelper.getInstance().stopScan(app)
        // The scan starts, reports the raw result with RSSI -60, then the parsed record with
        // company id 4660 (0x1234) and data [7, 8], and stops once stopScan is called.
        assertEquals(listOf("start", "C0:FF:EE:00:00:03 -60", "R02 4660 [7, 8]", "stop"), seen)

        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(device).setCreatedBond(true)
        BleOperateManager.getInstance(app).unBindDevice(device)
        // The device was marked bonded beforehand, so BOND_NONE here shows that unBindDevice
        // removed the bond.
        assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
    }
}
