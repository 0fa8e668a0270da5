// Stand-in for the QRing ring (a device): advertises, accepts the GATT link at Robolectric's Bluetooth shadows,
// decodes each command frame with its own code, answers from its own state and seed.properties, and sends the ring's
// own events (camera, touch, tasbih, sport) on a console command.
package com.teltatia.devices.qring

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Properties
import java.util.UUID

object QRingRing {
    // The ring's GATT layout and command numbers (shared with the SDK; everything else is this stand-in's own).
    private fun uuid(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
    private val SERVICE = uuid("ffe0")
    private val WRITE = uuid("ffe1")
    private val NOTIFY = uuid("ffe2")
    private val LARGE_SERVICE = uuid("ffd0")
    private val LARGE_WRITE = uuid("ffd1")
    private val LARGE_NOTIFY = uuid("ffd2")
    private val CCCD = uuid("2902")
    private val DEVICE_INFO = uuid("180a")
    private val FIRMWARE = uuid("2a26")

    private const val SET_TIME = 0x01
    private const val CAMERA = 0x02
    private const val BATTERY = 0x03
    private const val HEART_HISTORY = 0x15
    private const val HRV_HISTORY = 0x39
    private const val MEASURE = 0x69
    private const val ECG = 0x0D // the measurement type of the waveform frames
    private const val DEVICE_NOTIFY = 0x73
    private const val SPORT_LIVE = 0x78

    private val main = Handler(Looper.getMainLooper())
    private val seed = Properties()
    private var context: Context? = null
    private var device: BluetoothDevice? = null
    private var gatt: BluetoothGatt? = null
    private var ringCallback: BluetoothGattCallback? = null

    /** Settings written to the ring, by command: the payload of the last write. */
    val settings = HashMap<Int, ByteArray>()

    /** Each frame the phone wrote, in order (command service only). */
    val received = ArrayList<ByteArray>()

    /** Last time the phone set: [yy-2000, MM, dd, HH, mm, ss]. */
    var clock: ByteArray? = null
        private set

    val mac: String get() = seed.getProperty("mac")
    fun seedInt(key: String): Int = seed.getProperty(key).trim().toInt()
    fun seedText(key: String): String = seed.getProperty(key).trim()

    /** Loads the seed, gets the ring's BluetoothDevice ready for a connection and starts advertising. */
    fun start(context: Context) {
        this.context = context.applicationContext
        seed.clear()
        File(System.getProperty("qring.seed") ?: "stubs/devices/qring/seed.properties").inputStream().use { seed.load(it) }
        settings.clear(); received.clear(); clock = null; gatt = null
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val dev = adapter.getRemoteDevice(mac)
        device = dev
        shadowOf(dev).setName(seed.getProperty("name"))
        shadowOf(dev).setType(BluetoothDevice.DEVICE_TYPE_LE)
        measuring?.let { main.removeCallbacks(it) }; measuring = null
        shadowOf(dev).setGattConnectionInterceptor { g -> attach(g) }
        val result = ScanResult(dev, ScanRecord.parseFromBytes(advertisement()), seedInt("rssi"), 0L)
        val scanner = adapter.bluetoothLeScanner
        shadowOf(scanner).addScanResult(result)
        shadowOf(scanner).scanCallbacks.forEach { it.onScanResult(1, result) }
    }

    private fun advertisement(): ByteArray {
        val name = seed.getProperty("name").toByteArray()
        return byteArrayOf(2, 0x01, 0x06, (name.size + 1).toByte(), 0x09) + name
    }

    /** The phone opened a GATT connection: publish the services, watch its writes, then report the link up. */
    private fun attach(g: BluetoothGatt) {
        gatt = g
        val shadow = shadowOf(g)
        fun service(id: UUID, write: UUID, notify: UUID) = BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(BluetoothGattCharacteristic(write,
                BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE))
            val n = BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
            n.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
            addCharacteristic(n)
            shadow.allowCharacteristicNotification(n)
        }
        shadow.addDiscoverableService(service(SERVICE, WRITE, NOTIFY))
        shadow.addDiscoverableService(service(LARGE_SERVICE, LARGE_WRITE, LARGE_NOTIFY))
        val info = BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val fw = BluetoothGattCharacteristic(FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
        @Suppress("DEPRECATION") fw.setValue(seed.getProperty("firmware").toByteArray())
        info.addCharacteristic(fw)
        shadow.addDiscoverableService(info)
        val phone = shadow.gattCallback
        ringCallback = phone
        shadow.setGattCallback(Listener(phone))
        main.post { shadow.notifyConnection(mac) }
    }

    /** Passes every GATT callback on to the phone's and reads the frames it writes. */
    private class Listener(private val phone: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = phone.onConnectionStateChange(g, status, newState)
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = phone.onServicesDiscovered(g, status)
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = phone.onMtuChanged(g, mtu, status)
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = phone.onDescriptorWrite(g, d, status)
        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = phone.onCharacteristicRead(g, c, status)
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            phone.onCharacteristicRead(g, c, value, status)
        override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) = phone.onReadRemoteRssi(g, rssi, status)
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION") val bytes = c.value?.copyOf()
            phone.onCharacteristicWrite(g, c, status)
            if (bytes != null && c.uuid == WRITE) main.post { onFrame(bytes) }
        }
    }

    // ---- Frames: [cmd][payload × 14][low byte of the sum of bytes 0..14] ----

    fun frame(cmd: Int, vararg payload: Int): ByteArray {
        val f = ByteArray(16)
        f[0] = cmd.toByte()
        payload.forEachIndexed { i, b -> f[1 + i] = b.toByte() }
        f[15] = (0 until 15).sumOf { f[it].toInt() and 0xFF }.toByte()
        return f
    }

    private fun valid(f: ByteArray) =
        f.size == 16 && f[15] == (0 until 15).sumOf { f[it].toInt() and 0xFF }.toByte()

    /** Sends one notification from the ring on its command characteristic. */
    fun notify(bytes: ByteArray) {
        val g = gatt ?: return
        val c = g.getService(SERVICE)?.getCharacteristic(NOTIFY) ?: return
        @Suppress("DEPRECATION") c.setValue(bytes)
        ringCallback?.onCharacteristicChanged(g, c, bytes)
    }

    private fun reply(cmd: Int, vararg payload: Int) = main.post { notify(frame(cmd, *payload)) }

    private fun onFrame(f: ByteArray) {
        if (!valid(f)) return
        received.add(f)
        val cmd = f[0].toInt() and 0x7F
        val p = IntArray(14) { f[1 + it].toInt() and 0xFF }
        when (cmd) {
            SET_TIME -> { clock = ByteArray(6) { p[it].toByte() }; reply(SET_TIME, seedInt("supportFlags"), seedInt("featureFlags")) }
            BATTERY -> reply(BATTERY, seedInt("battery"), seedInt("charging"))
            HEART_HISTORY -> p.take(4).let { d -> paged(HEART_HISTORY, d + history(d, 300, 288, seedInt("heartRate"))) }
            HRV_HISTORY -> paged(HRV_HISTORY, (dayStart() - p[0] * 86_400L).let { d ->
                val v = history(le(d), 1800, 48, seedInt("hrv"))
                listOf(30) + le(d) + v.size + v
            })
            // Live measurements: the realtime heart rate (type 6) and the ECG waveform.
            MEASURE -> if (p[0] == 6 || p[0] == ECG) measure(p[0], p[1] == 1)
            else -> when (p[0]) {
                // Mixture commands: 1 reads the setting back, 2 writes it.
                2 -> { settings[cmd] = ByteArray(13) { p[1 + it].toByte() }; reply(cmd, 2) }
                1 -> settings[cmd]?.let { s -> reply(cmd, 1, *IntArray(13) { s[it].toInt() and 0xFF }) }
            }
        }
    }

    private fun le(v: Long) = List(4) { (v shr (8 * it) and 0xFF).toInt() }

    private fun dayStart(): Long {
        val c = java.util.Calendar.getInstance()
        listOf(java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE, java.util.Calendar.SECOND, java.util.Calendar.MILLISECOND)
            .forEach { c.set(it, 0) }
        return c.timeInMillis / 1000
    }

    /** A day of samples from the day start [day] (u32 LE, epoch s): one every [step] s up to now, [slots] in all. */
    private fun history(day: List<Int>, step: Int, slots: Int, value: Int): List<Int> {
        val start = day.foldRight(0L) { b, acc -> acc shl 8 or b.toLong() }
        val upToNow = ((System.currentTimeMillis() / 1000 - start) / step + 1).coerceIn(0, slots.toLong())
        return List(slots) { if (it < upToNow) value else 0 }
    }

    /** A reply over several frames: payloads [index, total, 12 data bytes]. */
    private fun paged(cmd: Int, data: List<Int>) {
        val chunks = data.chunked(12)
        chunks.forEachIndexed { i, c -> reply(cmd, i, chunks.size, *c.toIntArray()) }
    }

    /** The running live measurement: one frame a second of its type until the phone stops it. */
    private var measuring: Runnable? = null

    private fun measure(type: Int, start: Boolean) {
        measuring?.let { main.removeCallbacks(it) }
        measuring = null
        if (!start) return
        var tick = 0
        val hr = seedInt("heartRate")
        measuring = object : Runnable {
            override fun run() {
                // ECG: a waveform sample (green-light PPG, u16 LE) with the heart rate at byte 12; else the heart rate.
                val wave = 2048 + 256 * (tick++ % 8)
                notify(if (type == ECG) frame(MEASURE, type, 0, wave and 0xFF, wave shr 8, 0, 0, 0, 0, 0, 0, 0, 0, hr)
                       else frame(MEASURE, type, 0, hr))
                main.postDelayed(this, 1000)
            }
        }.also { main.postDelayed(it, 1000) }
    }

    // ---- The wearer's and the system's side ----

    /** Console: `qring camera <action>`, `qring touch <event>`, `qring tasbih <count>`,
     *  `qring sport <type> <seconds> <hr> <steps>`, `qring bond accept|decline`, `qring drop`. */
    fun command(line: List<String>): Boolean {
        val words = line.flatMap { it.trim().split(Regex("\\s+")) }
        if (words.firstOrNull() != "qring" || words.size < 2) return false
        val n by lazy { words.drop(2).map { it.toInt() } }
        when (words[1]) {
            "camera" -> notify(frame(CAMERA, n[0]))
            "touch" -> notify(frame(DEVICE_NOTIFY, 45, n[0]))
            "tasbih" -> notify(frame(DEVICE_NOTIFY, 37, n[0] shr 24 and 0xFF, n[0] shr 16 and 0xFF, n[0] shr 8 and 0xFF, n[0] and 0xFF))
            "sport" -> notify(frame(SPORT_LIVE, n[0], 0, n[1] shr 8 and 0xFF, n[1] and 0xFF, n[2],
                n[3] shr 16 and 0xFF, n[3] shr 8 and 0xFF, n[3] and 0xFF))
            "bond" -> bond(words[2] == "accept")
            "drop" -> gatt?.let { shadowOf(it).notifyDisconnection(mac) }
            else -> return false
        }
        return true
    }

    /** The wearer answers the system pairing prompt: the bond-state broadcasts the system would send. */
    private fun bond(accept: Boolean) {
        val ctx = context ?: return
        val dev = device ?: return
        fun send(state: Int, prev: Int) = ctx.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, dev)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, prev))
        send(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
        val end = if (accept) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE
        shadowOf(dev).setBondState(end)
        shadowOf(dev).setCreatedBond(accept) // so that the system can remove the bond again
        if (accept) shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(dev))
        send(end, BluetoothDevice.BOND_BONDING)
    }
}
