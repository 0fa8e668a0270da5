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
    private const val BIG_SLEEP = 0x27
    private const val BIG_SPO2 = 0x2A
    private const val BIG_MANUAL_HEART = 0x2B
    private const val BIG_MANUAL_SPO2 = 0x2D
    private const val BIG_INTERVAL_SPO2 = 0x2E
    private const val BIG_SPORT_PLUS = 0x30
    private const val BIG_INTERVAL_TEMPERATURE = 0x74
    private const val BIG_TEMPERATURE_SERIES = 0x25
    private const val PALM = 0x05
    private const val SET_ALARM = 0x23
    private const val READ_ALARM = 0x24
    private const val SET_SIT_LONG = 0x25
    private const val READ_SIT_LONG = 0x26
    private const val SET_DRINK = 0x27
    private const val READ_DRINK = 0x28
    private const val SUGAR_LIPIDS = 0x3A
    private const val TOUCH = 0x3B
    private const val DEVICE_SUPPORT = 0x3C
    private const val TODAY_SPORT = 0x48
    private const val MEASURE = 0x69
    private const val ECG = 0x0D // the measurement type of the waveform frames
    private const val DEVICE_NOTIFY = 0x73
    private const val CALIBRATION = 0x75
    private const val PHONE_SPORT = 0x77
    private const val SPORT_LIVE = 0x78
    private const val MUSLIM = 0x79
    private const val MESSAGE = 0x72
    private const val RESTORE = 0x7F
    private const val BP_HISTORY = 0x14
    private const val HEART_HISTORY = 0x15
    private const val STRESS_HISTORY = 0x37
    private const val HRV_HISTORY = 0x39
    private const val DETAIL_SPORT = 0x43

    private val main = Handler(Looper.getMainLooper())
    private val seed = Properties()
    private var context: Context? = null
    private var device: BluetoothDevice? = null
    private var gatt: BluetoothGatt? = null
    private var ringCallback: BluetoothGattCallback? = null

    /** Messages pushed to the ring's screen: type and text. */
    val messages = ArrayList<Pair<Int, String>>()
    private val text = java.io.ByteArrayOutputStream()

    /** Each frame the phone wrote, in order (command service only). */
    val received = ArrayList<ByteArray>()

    /** Last time the phone set: [yy-2000, MM, dd, HH, mm, ss]. */
    var clock: ByteArray? = null
        private set

    val mac: String get() = seed.getProperty("mac")
    fun seedInt(key: String): Int = seed.getProperty(key).trim().toInt()
    fun seedText(key: String): String = seed.getProperty(key).trim()
    fun seedInts(key: String): IntArray = seedText(key).split(Regex("\\s+")).map { it.toInt() }.toIntArray()

    /** Loads the seed, gets the ring's BluetoothDevice ready for a connection and starts advertising. */
    fun start(context: Context) {
        this.context = context.applicationContext
        seed.clear()
        File(System.getProperty("qring.seed") ?: "stubs/devices/qring/seed.properties").inputStream().use { seed.load(it) }
        messages.clear(); received.clear(); slots.clear(); tasbih.fill(0); clock = null; gatt = null
        streaming = 0; streamRun++; calibrating = false
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val dev = adapter.getRemoteDevice(mac)
        device = dev
        shadowOf(dev).setName(seed.getProperty("name"))
        shadowOf(dev).setType(BluetoothDevice.DEVICE_TYPE_LE)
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
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = phone.onDescriptorWrite(g, d, status)
        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = phone.onCharacteristicRead(g, c, status)
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            phone.onCharacteristicRead(g, c, value, status)
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION") val bytes = c.value?.copyOf()
            phone.onCharacteristicWrite(g, c, status)
            if (bytes != null && c.uuid == WRITE) main.post { onFrame(bytes) }
            if (bytes != null && c.uuid == LARGE_WRITE) main.post { onLarge(bytes) }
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
    fun notify(bytes: ByteArray, service: UUID = SERVICE, characteristic: UUID = NOTIFY) {
        val g = gatt ?: return
        val c = g.getService(service)?.getCharacteristic(characteristic) ?: return
        @Suppress("DEPRECATION") c.setValue(bytes)
        ringCallback?.onCharacteristicChanged(g, c, bytes)
    }

    private fun reply(cmd: Int, vararg payload: Int) = main.post { notify(frame(cmd, *payload)) }

    /** Alarm and drink-reminder slots, sedentary reminder, touch sides, sugar/lipid types: by command, then index. */
    private val slots = HashMap<Int, HashMap<Int, IntArray>>()
    /** What the ring keeps for [cmd]: the payload of write sub-command [index] (2 for most settings), or slot [index]. */
    fun slot(cmd: Int, index: Int) = slots.getOrPut(cmd) { HashMap() }[index]
    private fun store(cmd: Int, index: Int, values: IntArray) { slots.getOrPut(cmd) { HashMap() }[index] = values }

    /** Tasbih counts of today, by hour. */
    private val tasbih = IntArray(24)
    /** The live stream running (6 or ECG, 0 none); each start, and the stop of that stream, ends the loop before it. */
    private var streaming = 0
    private var streamRun = 0
    private var calibrating = false

    private fun onFrame(f: ByteArray) {
        if (!valid(f)) return
        received.add(f)
        val cmd = f[0].toInt() and 0x7F
        val p = IntArray(14) { f[1 + it].toInt() and 0xFF }
        when (cmd) {
            SET_TIME -> { clock = ByteArray(6) { p[it].toByte() }; reply(SET_TIME, seedInt("supportFlags"), seedInt("featureFlags")) }
            BATTERY -> reply(BATTERY, seedInt("battery"), seedInt("charging"))
            PALM -> palm(p)
            CAMERA -> store(cmd, 0, p.copyOf(1)) // the phone's camera mode (4 enter, 5 keep-alive, 6 exit)
            SET_ALARM, SET_DRINK -> store(cmd, p[0], p.copyOf(11))
            READ_ALARM, READ_DRINK -> reply(cmd, *(slot(cmd - 1, p[0]) ?: intArrayOf(p[0])))
            SET_SIT_LONG -> store(cmd, 0, p.copyOf(6))
            READ_SIT_LONG -> reply(cmd, *(slot(SET_SIT_LONG, 0) ?: IntArray(6)))
            SUGAR_LIPIDS -> if (p[1] == 2) { store(cmd, p[0], p.copyOfRange(2, 5)); reply(cmd, p[0], 2) }
                else reply(cmd, p[0], 1, *(slot(cmd, p[0]) ?: IntArray(3)))
            TOUCH -> if (p[0] == 2) { store(cmd, p[1], p.copyOfRange(2, 4)); reply(cmd, 2, p[1]) }
                else reply(cmd, 1, p[1], *(slot(cmd, p[1]) ?: IntArray(2)))
            DEVICE_SUPPORT -> reply(cmd, *seedInts("deviceSupport"))
            TODAY_SPORT -> reply(cmd, *(le(seedInt("steps"), 3) + le(seedInt("runSteps"), 3) + le(seedInt("calories"), 3) +
                le(seedInt("distance"), 3) + le(seedInt("activeSeconds"), 2)))
            MEASURE -> measure(p[0], p[1] == 1)
            CALIBRATION -> calibrate(p[0] == 1)
            PHONE_SPORT -> reply(cmd, p[0], *le((System.currentTimeMillis() / 1000).toInt(), 4))
            RESTORE -> { slots.clear(); tasbih.fill(0) }
            MUSLIM -> if (p[0] == 2) tasbih.fill(0) else paged(cmd, intArrayOf(60) + le(dayStart(p[1]), 4) + 48 +
                (if (p[1] == 0) tasbih.flatMap { le(it, 2).toList() }.toIntArray() else IntArray(48)))
            HEART_HISTORY -> paged(cmd, le(dayStart(daysBack(p)), 4) + IntArray(288) { i -> if (past(daysBack(p), i * 5)) seedInt("heartRate") + i % 5 else 0 })
            HRV_HISTORY, STRESS_HISTORY -> paged(cmd, intArrayOf(30) + le(dayStart(p[0]), 4) + 48 +
                IntArray(48) { i -> if (past(p[0], i * 30)) seedInt(if (cmd == HRV_HISTORY) "hrv" else "stress") + i % 3 else 0 })
            BP_HISTORY -> (0 until historyDays).flatMap { d -> listOf(9 * 60, 21 * 60).filter { past(d, it) }.map { dayStart(d) + it * 60 } }
                .let { times -> paged(cmd, intArrayOf(times.size) + times.flatMap { (le(it, 4) + seedInt("sbp") + seedInt("dbp")).toList() }) }
            DETAIL_SPORT -> (8..22 step 2).filter { p[0] < historyDays && past(p[0], it * 60) }.let { hours ->
                paged(cmd, intArrayOf(hours.size) + hours.flatMap { h -> (intArrayOf(h * 4) + le(seedInt("stepsPerHour"), 2) +
                    le(seedInt("stepsPerHour") * 7 / 10, 2) + le(seedInt("stepsPerHour") * 40, 3)).toList() })
            }
            MESSAGE -> {
                if (p[1] == 0) text.reset()
                text.write(ByteArray(11) { p[3 + it].toByte() }.takeWhile { it != 0.toByte() }.toByteArray())
                if (p[2] == 1) messages.add(p[0] to text.toString(Charsets.UTF_8.name()))
            }
            // Mixture settings: 1 reads back what 2 wrote; other sub-commands (a profile, 3) are kept as written.
            else -> if (p[0] == 1) reply(cmd, 1, *(slot(cmd, 2) ?: IntArray(13))) else if (p[0] in 2..4) {
                store(cmd, p[0], p.copyOfRange(1, 14))
                reply(cmd, p[0])
            }
        }
    }

    private fun le(v: Int, n: Int) = IntArray(n) { (v shr (8 * it)) and 0xFF }

    // ---- History: the seed's values over the last historyDays days, up to now ----

    private val historyDays get() = seedInt("historyDays")

    /** Whether [minute] of the day [daysAgo] back has passed and lies in the ring's memory. */
    private fun past(daysAgo: Int, minute: Int) =
        daysAgo < historyDays && (dayStart(daysAgo) + minute * 60L) * 1000 <= System.currentTimeMillis()

    /** The day a request's [time u32] falls on, in days back. */
    private fun daysBack(p: IntArray): Int =
        Math.round((dayStart(0) - (p[0] or (p[1] shl 8) or (p[2] shl 16) or (p[3] shl 24)).toLong()) / 86_400.0).toInt().coerceAtLeast(0)

    /** A large-data request [0xBC, type, len u16, sum u16, payload]: the answer goes out in 20-byte notifications. */
    private fun onLarge(f: ByteArray) {
        if (f.size < 6 || (f[0].toInt() and 0xFF) != 0xBC || seed.getProperty("largeData") != "on") return
        val type = f[1].toInt() and 0xFF
        val arg = if (f.size > 6) f[6].toInt() and 0xFF else 0
        val answer: List<IntArray> = when (type) {
            BIG_MANUAL_HEART, BIG_MANUAL_SPO2 -> listOf(intArrayOf(arg) + listOf(8 * 60, 12 * 60, 18 * 60).filter { past(arg, it) }
                .flatMap { (le(it, 2) + seedInt(if (type == BIG_MANUAL_HEART) "heartRate" else "spo2")).toList() })
            BIG_SLEEP -> if (arg != 0) listOf(IntArray(0)) else listOf(
                seedInts("sleepNight").let { intArrayOf(0) + le(dayStart(1) + 23 * 3600, 4) + it.size / 2 + it } +
                    seedInts("sleepNap").let { intArrayOf(1) + le(dayStart(1) + 13 * 3600, 4) + it.size / 2 + it })
            BIG_INTERVAL_SPO2 -> listOf(intArrayOf(arg, 60) + IntArray(24) { h -> if (past(arg, h * 60)) seedInt("spo2") else 0 })
            BIG_SPO2 -> listOf((0 until historyDays).flatMap { d ->
                listOf(d) + (0 until 24).flatMap { h -> if (past(d, h * 60)) listOf(seedInt("spo2") - 2, seedInt("spo2")) else listOf(0, 0) }
            }.toIntArray())
            BIG_INTERVAL_TEMPERATURE -> listOf(intArrayOf(arg, 0, 30) + IntArray(48) { i -> i }
                .flatMap { i -> le(if (past(arg, i * 30)) seedInt("temperature") * 10 + i % 4 * 5 else 0, 2).toList() })
            BIG_TEMPERATURE_SERIES -> (0..minOf(arg, historyDays - 1)).map { d -> intArrayOf(0, d, 30) + IntArray(48) { it }
                .flatMap { i -> le(if (past(d, i * 30)) seedInt("temperature") * 10 else 0, 2).toList() } }
            BIG_SPORT_PLUS -> listOf(intArrayOf(1, seedInt("workoutType")) + le(dayStart(1) + 18 * 3600, 4) + le(seedInt("workoutSeconds"), 4) +
                le(seedInt("workoutMeters"), 4) + le(seedInt("workoutKcal"), 2) + seedInts("workoutHeartRates") + le(seedInt("workoutSteps"), 4))
            else -> return
        }
        for (payload in answer) {
            val frame = intArrayOf(0xBC, type) + le(payload.size, 2) + le(payload.sum() and 0xFFFF, 2) + payload
            val bytes = ByteArray(frame.size) { frame[it].toByte() }
            for (off in bytes.indices step 20) {
                val part = bytes.copyOfRange(off, minOf(bytes.size, off + 20))
                main.post { notify(part, LARGE_SERVICE, LARGE_NOTIFY) }
            }
        }
    }

    /** Local midnight, [daysAgo] days back, in epoch seconds. */
    private fun dayStart(daysAgo: Int): Int {
        val c = java.util.Calendar.getInstance()
        c.add(java.util.Calendar.DAY_OF_YEAR, -daysAgo)
        for (f in intArrayOf(java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE, java.util.Calendar.SECOND, java.util.Calendar.MILLISECOND)) c.set(f, 0)
        return (c.timeInMillis / 1000).toInt()
    }

    /** A reply over several frames: each payload [index, total, 12 data bytes]. */
    private fun paged(cmd: Int, data: IntArray) {
        val total = (data.size + 11) / 12
        for (i in 0 until total) reply(cmd, i, total, *data.copyOfRange(i * 12, minOf(data.size, i * 12 + 12)))
    }

    /** Palm screen: [switch, screen, light, maxLight, time, sh, sm, eh, em]; 2 writes the first two, 4 all, 1/3 read. */
    private fun palm(p: IntArray) {
        val state = slot(PALM, 0) ?: seedInts("palmScreen")
        when (p[0]) {
            2 -> { state[0] = p[1]; state[1] = p[2] and 3 }
            4 -> p.copyOfRange(1, 10).copyInto(state)
        }
        store(PALM, 0, state)
        if (p[0] == 1 || p[0] == 3) reply(PALM, p[0], *state) else reply(PALM, p[0])
    }

    /**
     * A measurement: one result frame [type, 0, value, sbp, dbp] (temperature [7, 0, tenths u16 LE]); the realtime heart rate (6) and the ECG waveform
     * (a green-light PPG sample u16 LE with the heart rate at byte 12) stream until stopped.
     */
    private fun measure(type: Int, start: Boolean) {
        if (type == 6 || type == ECG) {
            if (start) { streaming = type; streamRun++ } else if (streaming == type) { streaming = 0; streamRun++ }
            val run = streamRun
            var tick = 0
            val hr = seedInt("heartRate")
            if (start) main.post(object : Runnable {
                override fun run() {
                    if (streamRun != run) return
                    val wave = 2048 + 256 * (tick++ % 8)
                    notify(if (type == ECG) frame(MEASURE, type, 0, wave and 0xFF, wave shr 8, 0, 0, 0, 0, 0, 0, 0, 0, hr)
                           else frame(MEASURE, 6, 0, hr))
                    main.postDelayed(this, 1000)
                }
            })
            return
        }
        if (!start) return
        val value = when (type) {
            1 -> seedInt("heartRate"); 3 -> seedInt("spo2"); 7 -> seedInt("temperature")
            8 -> seedInt("stress"); 10 -> seedInt("hrv"); else -> 0
        }
        main.postDelayed({ notify(if (type == 7) frame(MEASURE, type, 0, *le(value, 2))
                                else frame(MEASURE, type, 0, value, seedInt("sbp"), seedInt("dbp"))) }, 2000)
    }

    /** Calibration: the ring answers PS (1) then BIO (2) success while it runs. */
    private fun calibrate(start: Boolean) {
        calibrating = start
        if (start) for ((i, kind) in listOf(1, 2).withIndex()) main.postDelayed({ if (calibrating) notify(frame(CALIBRATION, kind, 1)) }, 3000L * (i + 1))
    }

    // ---- The wearer's and the system's side ----

    /** Console: `qring camera <action>`, `qring touch <event>`, `qring tasbih <count>`,
     *  `qring sport <type> <seconds> <hr> <steps>` (live), `qring sportstate <status>`, `qring bond accept|decline`,
     *  `qring drop`. */
    fun command(line: List<String>): Boolean {
        val words = line.flatMap { it.trim().split(Regex("\\s+")) }
        if (words.firstOrNull() != "qring" || words.size < 2) return false
        val n by lazy { words.drop(2).map { it.toInt() } }
        when (words[1]) {
            "camera" -> notify(frame(CAMERA, n[0]))
            "touch" -> notify(frame(DEVICE_NOTIFY, 45, n[0]))
            "tasbih" -> {
                val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
                tasbih[hour] += n[0]
                notify(frame(DEVICE_NOTIFY, 37, n[0] shr 24 and 0xFF, n[0] shr 16 and 0xFF, n[0] shr 8 and 0xFF, n[0] and 0xFF))
            }
            "sport" -> notify(frame(SPORT_LIVE, n[0], 0, n[1] shr 8 and 0xFF, n[1] and 0xFF, n[2],
                n[3] shr 16 and 0xFF, n[3] shr 8 and 0xFF, n[3] and 0xFF))
            "sportstate" -> notify(frame(PHONE_SPORT, n[0], *le((System.currentTimeMillis() / 1000).toInt(), 4)))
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
