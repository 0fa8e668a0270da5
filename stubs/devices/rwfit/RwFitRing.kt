// Stand-in for the RwFit smart ring (a device, not rebuilt): it advertises at Robolectric's
// Bluetooth shadows, accepts the GATT connection, sees each frame the app writes and answers from
// its own state and seed file (seed.properties), with its own frame code; it shares only the GATT
// UUIDs and the command numbers with the SDK. Console: `rwfit photo|sport|tasbih [beads]|bond ok|declined|drop|state`.
package com.teltatia.devices.rwfit

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.example.blesdk.blering.RingProtocol
import com.teltatia.host.Dart
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Properties

/**
 * Robolectric's Bluetooth shadows route the app's GATT writes through Link, which hands each write
 * to the app's callback first and then posts the bytes to take for command frames or to Ota.take
 * for the firmware image. Replies are built with encode and posted on the main looper as
 * characteristic changes. All state lives in this singleton. start must run first: it loads the
 * seed, which most replies read, and registers the ring with the adapter and the scanner.
 */
object RwFitRing {
    // Command numbers of the ring protocol.
    const val TIME = 0x201; const val TIME_ZONE = 0x202; const val POWER = 0x203; const val FIRMWARE = 0x204
    const val MENU = 0x263; const val SESSION = 0x302; const val CAMERA = 0x601; const val SPORT_PUSH = 0x274
    const val TASBIH_NOW = 0x253; const val REALTIME = 0x609; const val SPORT_CONTROL = 0x604; const val TASBIH_GOAL = 0x260
    const val MESSAGE = 0x401; const val CALL = 0x40A
    const val TASBIH_CLEAR = 0x26F; const val SHUT_DOWN = 0x222; const val FACTORY = 0x267; const val FLASH_COUNT = 0x273
    val HISTORY = setOf(0x502, 0x503, 0x504, 0x505, 0x509, 0x50A, 0x50D, 0x510, 0x517, 0x51A, 0x51C)
    /** Realtime kind (the app's measurement command) to the key the ring pushes it on. */
    val REALTIME_KEYS = mapOf(3 to 0x224, 4 to 0x231, 9 to 0x24E, 10 to 0x269, 13 to 0x24F, 16 to 0x26C)
    const val UPDATE = 0x00; const val READ = 0x10; const val CREATE = 0x20; const val DELETE = 0x30

    /** Payload index of each feature flag in the function menu reply. */
    private val MENU_INDEX = mapOf(
        "addressBook" to 3, "msg" to 4, "photo" to 5, "dnd" to 6, "led" to 7, "wearDir" to 8, "videoHid" to 9,
        "healthMonitor" to 10, "btName" to 11, "findDevice" to 12, "recovery" to 13, "powerOff" to 14, "hidBook" to 15,
        "hidMusic" to 16, "hidAndroidBook" to 17, "childApp" to 18, "pushMsg" to 19, "alarm" to 25, "screenSleepTime" to 26,
        "newSport" to 29, "rememberSwitch" to 31, "raiseScreen" to 33, "vibrationLevel" to 34, "muslimTimeDisplay" to 36,
        "health" to 83, "step" to 84, "hr" to 85, "bp" to 86, "sleep" to 87, "bo" to 89, "hrv" to 90, "stress" to 91,
        "bloodSugar" to 92, "muslim" to 93,
    )

    lateinit var seed: Properties
    val mac get() = seed.getProperty("mac")

    // The ring's own state.
    var loggedIn = false
    var timeZoneQuarters: Int? = null
    var clock: LocalDateTime? = null
    var battery = 0
    /** 0 not charging, 1 charging, 2 full. */
    var powerStatus = 0
    val settings = HashMap<Int, ByteArray>()
    /** What the ring showed its wearer: notifications and incoming calls. */
    val shown = mutableListOf<String>()
    var sportType = 0
    var sportStatus = 0
    var tasbihGoal = 0
    var tasbihCount = 0
    /** History packets not yet deleted by the app, per key (built from the seed on first read). */
    val history = HashMap<Int, ArrayDeque<ByteArray>>()
    /** Every command frame the ring took: key to flag, in order. */
    val received = mutableListOf<Pair<Int, Int>>()

    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private lateinit var notifyChar: BluetoothGattCharacteristic
    private lateinit var otaChar: BluetoothGattCharacteristic
    private val main = Handler(Looper.getMainLooper())
    private var resetAdded = false
    private lateinit var context: Context

    fun start(context: Context) {
        if (!resetAdded) { Dart.resets.add { SdkReset.run() }; resetAdded = true }
        this.context = context
        seed = Properties().apply {
            File(System.getProperty("rwfit.seed") ?: "stubs/devices/rwfit/seed.properties").reader().use { load(it) }
        }
        loggedIn = false; timeZoneQuarters = null; clock = null; received.clear(); gatt = null; app = null
        Ota.reset(); settings.clear(); shown.clear(); history.clear(); sent.clear(); sportType = 0; sportStatus = 0
        for ((k, v) in seed) if ("$k".startsWith("setting.")) settings["$k".drop(8).toInt(16)] = "$v".split(",").map { it.trim().toInt().toByte() }.toByteArray()
        battery = seed.getProperty("battery").toInt()
        powerStatus = seed.getProperty("powerStatus").toInt()
        tasbihGoal = seed.getProperty("tasbih.goal").toInt()
        tasbihCount = seed.getProperty("tasbih.count").toInt()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(seed.getProperty("name"))
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(device).setGattConnectionInterceptor { g -> accept(g) }
        shadowOf(device).setCreatedBond(true)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(
            ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -58, 0)
        )
    }

    /** Flags, complete name, and the maker data: d6 06 02 00, MAC, 3 reserved bytes, 8-byte model. */
    private fun advertisement(): ByteArray {
        val name = seed.getProperty("name").toByteArray()
        val maker = byteArrayOf(0xd6.toByte(), 0x06, 0x02, 0x00) +
            mac.split(":").map { it.toInt(16).toByte() } + ByteArray(3) +
            seed.getProperty("model").toByteArray().copyOf(8)
        return byteArrayOf(2, 1, 6) + byteArrayOf((name.size + 1).toByte(), 9) + name +
            byteArrayOf((maker.size + 1).toByte(), 0xFF.toByte()) + maker
    }

    private fun accept(g: BluetoothGatt) {
        val service = BluetoothGattService(RingProtocol.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(RingProtocol.WRITE_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        notifyChar = BluetoothGattCharacteristic(RingProtocol.NOTIFY_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        notifyChar.addDescriptor(BluetoothGattDescriptor(RingProtocol.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        otaChar = BluetoothGattCharacteristic(RingProtocol.OTA_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE)
        otaChar.addDescriptor(BluetoothGattDescriptor(RingProtocol.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notifyChar)
        service.addCharacteristic(otaChar)
        val shadow = shadowOf(g)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notifyChar)
        shadow.allowCharacteristicNotification(otaChar)
        val appCallback = shadow.gattCallback
        shadow.setGattCallback(Link(appCallback))
        gatt = g; app = appCallback
        main.post { shadow.notifyConnection(mac) }
    }

    /** The app's callback, seen through the ring: each write reaches the app first, then the ring. */
    private class Link(val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) loggedIn = false
            app.onConnectionStateChange(g, status, newState)
        }
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
        override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            val bytes = ch.value?.copyOf()
            app.onCharacteristicWrite(g, ch, status)
            if (bytes != null && ch.uuid == RingProtocol.WRITE_UUID) main.post { take(bytes) }
            if (bytes != null && ch.uuid == RingProtocol.OTA_UUID) main.post { Ota.take(bytes) }
        }
    }

    // ── Frames (the ring's own codec) ──────────────────────────────────────

    class Frame(val ack: Boolean, val key: Int, val flag: Int, val data: ByteArray)

    fun crc(b: ByteArray, from: Int): Int {
        var c = 0xFFFF
        for (i in from until b.size) {
            c = c xor ((b[i].toInt() and 0xFF) shl 8)
            for (k in 0 until 8) c = if (c and 0x8000 != 0) ((c shl 1) xor 0x1021) and 0xFFFF else (c shl 1) and 0xFFFF
        }
        return c
    }

    fun decode(b: ByteArray): Frame? {
        if (b.size < 9) return null
        val len = (b[2].toInt() and 0xFF) shl 8 or (b[3].toInt() and 0xFF)
        val sum = (b[4].toInt() and 0xFF) shl 8 or (b[5].toInt() and 0xFF)
        if (len != b.size - 6 || sum != crc(b, 6)) return null
        return Frame(b[1].toInt() == 0x11, (b[6].toInt() and 0xFF) shl 8 or (b[7].toInt() and 0xFF),
            b[8].toInt() and 0xFF, b.copyOfRange(9, b.size))
    }

    fun encode(key: Int, flag: Int, data: ByteArray = ByteArray(0)): ByteArray {
        val len = data.size + 3
        val b = byteArrayOf(0xAB.toByte(), 0, (len shr 8).toByte(), len.toByte(), 0, 0,
            (key shr 8).toByte(), key.toByte(), flag.toByte()) + data
        val c = crc(b, 6)
        b[4] = (c shr 8).toByte(); b[5] = c.toByte()
        return b
    }

    private fun sendOta(bytes: ByteArray) {
        val g = gatt ?: return
        val a = app ?: return
        main.post { a.onCharacteristicChanged(g, otaChar, bytes) }
    }

    /**
     * The ring's firmware update over the OTA characteristic: init (0x27) → its parameters; object
     * create (0x25) → data frames, answered after each batch with the running sum (0x17); upgrade
     * (0x18) checks the image's sum and installs it; reset (0x22).
     */
    object Ota {
        var image = ByteArray(0)
        var installed: ByteArray? = null
        var resets = 0
        private var size = 0
        private var objectFill = 0
        private var frames = 0
        private var receiving = false

        private fun le(v: Int, n: Int) = ByteArray(n) { (v shr (8 * it)).toByte() }
        private fun sum() = image.fold(0) { a, b -> (a + (b.toInt() and 0xFF)) and 0xFFFF }
        private fun param(name: String) = seed.getProperty("ota.$name").toInt()

        fun reset() { image = ByteArray(0); installed = null; resets = 0; receiving = false }

        fun take(b: ByteArray) {
            if (receiving) {
                image += b; objectFill += b.size; frames++
                if (frames == param("prn") || objectFill == param("object") || image.size == size) {
                    frames = 0
                    receiving = objectFill < param("object") && image.size < size
                    sendOta(byteArrayOf(0x17) + le(sum(), 2))
                }
                return
            }
            when (b[0].toInt()) {
                0x27 -> {
                    size = (0 until 4).sumOf { (b[1 + it].toInt() and 0xFF) shl (8 * it) }
                    image = ByteArray(0)
                    sendOta(byteArrayOf(0x0E, 0, 0x27, 0, 0) + le(0, 2) + le(0, 2) + le(param("object"), 4) +
                        le(param("mtu"), 2) + le(param("prn"), 2))
                }
                0x25 -> { objectFill = 0; frames = 0; receiving = true; sendOta(byteArrayOf(0x25, 0)) }
                0x18 -> {
                    val ok = (b[5].toInt() and 0xFF or (b[6].toInt() and 0xFF shl 8)) == sum() && image.size == size
                    if (ok) installed = image
                    sendOta(byteArrayOf(0x18, if (ok) 0 else 1))
                }
                0x22 -> resets++
            }
        }
    }

    private fun send(key: Int, flag: Int, data: ByteArray = ByteArray(0)) {
        val g = gatt ?: return
        val a = app ?: return
        val bytes = encode(key, flag, data)
        main.post { a.onCharacteristicChanged(g, notifyChar, bytes) }
    }

    // ── What the ring does with each command ───────────────────────────────

    private fun take(bytes: ByteArray) {
        val f = decode(bytes) ?: return
        if (f.ack) return
        received.add(f.key to f.flag)
        if (f.key in HISTORY) return transfer(f)
        when (f.key) {
            SESSION -> { loggedIn = true; send(f.key, f.flag) }
            TIME_ZONE -> { timeZoneQuarters = f.data[0].toInt(); send(f.key, f.flag) }
            TIME -> {
                val d = f.data.map { it.toInt() and 0xFF }
                clock = LocalDateTime.of(2000 + d[0], d[1], d[2], d[3], d[4], d[5])
                send(f.key, f.flag)
            }
            MENU -> send(f.key, f.flag, menu())
            FIRMWARE -> send(f.key, f.flag, firmware())
            POWER -> {
                val v = seed.getProperty("voltage").toInt()
                send(f.key, f.flag, byteArrayOf(battery.toByte(), (v shr 8).toByte(), v.toByte(), powerStatus.toByte()))
            }
            REALTIME -> {
                send(f.key, f.flag)
                if (f.data[2].toInt() == 1) measure(f.data[0].toInt())
            }
            SPORT_CONTROL -> if (f.flag == READ) send(f.key, READ, byteArrayOf(sportType.toByte(), sportStatus.toByte())) else {
                sportType = f.data[0].toInt(); sportStatus = f.data[1].toInt()
                send(f.key, f.flag, f.data.copyOf(2))
            }
            TASBIH_GOAL -> if (f.flag == READ) send(f.key, f.flag, u32(tasbihGoal) + byteArrayOf(1)) else {
                tasbihGoal = u32of(f.data, 0); send(f.key, f.flag)
            }
            TASBIH_CLEAR -> { tasbihCount = 0; send(f.key, f.flag) }
            // Written [goal, alarm]; read back as [goal, offset 1, alarm].
            FLASH_COUNT -> if (f.flag == READ) send(f.key, READ, settings[f.key]?.let { byteArrayOf(it[0], 1, it[1]) } ?: ByteArray(0)) else {
                settings[f.key] = f.data; send(f.key, f.flag)
            }
            else -> when (f.flag) {
                UPDATE, CREATE -> {
                    if (f.key == FACTORY) settings.clear()
                    settings[f.key] = f.data
                    send(f.key, f.flag)
                    if (f.key == SHUT_DOWN) command(listOf("rwfit", "drop"))
                    if (f.key == MESSAGE) shown.add("${text(f.data, 39, 32)}: ${text(f.data, 71, f.data.size - 71)}")
                    if (f.key == CALL) shown.add("call ${text(f.data, 39, 32)} ${text(f.data, 71, 32)}")
                }
                DELETE -> { settings.remove(f.key); send(f.key, f.flag) }
                else -> send(f.key, f.flag, settings[f.key] ?: ByteArray(0))
            }
        }
    }

    /** One measurement of the kind asked for (the app's realtime command), from the seed. */
    private fun measure(kind: Int) {
        val v = seed.getProperty("realtime.$kind")?.split(",")?.map { it.trim().toInt() } ?: return
        val key = REALTIME_KEYS[kind] ?: return
        val value = if (kind == 16) byteArrayOf((v[0] shr 8).toByte(), v[0].toByte())
            else byteArrayOf(v[0].toByte(), (v.getOrElse(1) { 0 }).toByte())
        send(key, UPDATE, u32(now()) + value)
    }

    // ── History: packets of records, sent, continued and deleted as the app asks ──

    private val sent = HashMap<Int, Int>()

    private fun transfer(f: Frame) {
        val packets = history.getOrPut(f.key) { packets(f.key) }
        when (f.flag) {
            DELETE -> {
                // Today's steps (0x51A) stay, the ring keeps counting them; confirmed past records go.
                if (f.key != 0x51A) repeat(minOf(sent[f.key] ?: 0, packets.size)) { packets.removeFirst() }
                sent[f.key] = 0
                send(f.key, DELETE)
            }
            else -> {
                val n = if (f.flag == READ) 0 else sent[f.key] ?: 0
                sent[f.key] = n + 1
                send(f.key, f.flag, packets.getOrElse(n) { ByteArray(0) })
            }
        }
    }

    /** The seed's records of a history key, encoded, a few records to a packet. */
    private fun packets(key: Int): ArrayDeque<ByteArray> {
        val lines = seed.getProperty("history.%x".format(key))?.split(";")?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?: emptyList()
        val records = lines.map { line ->
            val w = line.split(Regex("\\s+"))
            val t = u32(since2000(LocalDateTime.parse(w[0])))
            val n = w.drop(1).map { it.split(",").map(String::toInt) }
            fun v(i: Int) = n[i][0]
            when (key) {
                0x503, 0x509, 0x50A, 0x50D -> t + byteArrayOf(v(0).toByte(), 0)
                0x504 -> t + byteArrayOf(v(0).toByte(), v(1).toByte())
                0x510 -> t + byteArrayOf((v(0) shr 8).toByte(), v(0).toByte())
                0x517 -> t + u32(v(0))
                0x505 -> t + byteArrayOf(v(0).toByte(), 0, 0)
                0x502, 0x51A -> t + byteArrayOf(0, (v(0) shr 16).toByte(), (v(0) shr 8).toByte(), v(0).toByte()) + u32(v(1)) + u32(v(2))
                else -> workout(t, w[0], n)
            }
        }
        return ArrayDeque(records.chunked(if (key == 0x51C) 1 else 3).map { it.reduce { acc, r -> acc + r } })
    }

    /** A 58-byte workout record: start, end, seconds, type, steps, distance, calories, heart rates; then its HR samples. */
    private fun workout(start: ByteArray, startText: String, n: List<List<Int>>): ByteArray {
        val minutes = n[0][0]
        val end = u32(since2000(LocalDateTime.parse(startText).plusMinutes(minutes.toLong())))
        val hrs = n[6]
        val r = ByteArray(58)
        (start + end + byteArrayOf(((minutes * 60) shr 8).toByte(), (minutes * 60).toByte())).copyInto(r)
        r[15] = n[1][0].toByte()
        (u32(n[2][0]) + u32(n[3][0]) + u32(n[4][0])).copyInto(r, 16)
        r[36] = n[5][0].toByte(); r[37] = n[5][1].toByte(); r[38] = n[5][2].toByte()
        r[56] = (hrs.size shr 8).toByte(); r[57] = hrs.size.toByte()
        return r + byteArrayOf(-1, -1, -1, -1) + ByteArray(hrs.size) { hrs[it].toByte() }
    }

    /** Zero-padded UTF-8 text of a field. */
    private fun text(b: ByteArray, from: Int, len: Int) =
        String(b, from, minOf(len, b.size - from), Charsets.UTF_8).trimEnd('\u0000')

    private fun since2000(t: LocalDateTime) = (t.toEpochSecond(ZoneOffset.UTC) - 946684800L).toInt()

    private fun u32of(b: ByteArray, i: Int) =
        (b[i].toInt() and 0xFF shl 24) or (b[i + 1].toInt() and 0xFF shl 16) or (b[i + 2].toInt() and 0xFF shl 8) or (b[i + 3].toInt() and 0xFF)

    private fun menu(): ByteArray {
        val payload = ByteArray(94)
        for (name in seed.getProperty("menu").split(",")) MENU_INDEX[name.trim()]?.let { payload[it] = 1 }
        return payload.copyOfRange(3, payload.size)
    }

    /** Version a.b.c, screen type, width and height (LE), 8-byte model, a spare byte, UI version. */
    private fun firmware(): ByteArray {
        val v = seed.getProperty("firmware").split(".").map { it.toInt().toByte() }
        val ui = seed.getProperty("ui").split(".").map { it.toInt().toByte() }
        return v.toByteArray() + byteArrayOf(1, 0xF0.toByte(), 0, 0x1C, 0x01) +
            seed.getProperty("model").toByteArray().copyOf(8) + byteArrayOf(0) + ui.toByteArray()
    }

    /** Seconds since 2000-01-01 in the ring's local time (its clock, else the phone's). */
    private fun now(): Int = since2000(clock ?: LocalDateTime.now())

    private fun u32(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    // ── The wearer's own events (console) ──────────────────────────────────

    /** The wearer answers the system's pairing dialog; the system records and announces the bond. */
    private fun pairing(ok: Boolean) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(mac)
        val state = if (ok) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE
        shadowOf(device).setBondState(state)
        if (ok) shadowOf(adapter).setBondedDevices(setOf(device))
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING))
    }

    fun command(words: List<String>): Boolean {
        if (words.firstOrNull() != "rwfit") return false
        val args = words.drop(2).joinToString(" ").split(Regex("\\s+")).filter { it.isNotEmpty() }
        when (words.getOrNull(1)) {
            "photo" -> send(CAMERA, UPDATE, byteArrayOf(1))
            "sport" -> {
                val steps = args.getOrNull(0)?.toInt() ?: 1200
                val hr = args.getOrNull(1)?.toInt() ?: 96
                send(SPORT_PUSH, UPDATE, u32(600) + u32(steps) + u32(steps * 7) + u32(steps / 20) + byteArrayOf(hr.toByte()))
            }
            "tasbih" -> {
                tasbihCount += args.getOrNull(0)?.toInt() ?: 1
                send(TASBIH_NOW, UPDATE, u32(now()) + u32(tasbihCount))
            }
            "bond" -> pairing(args.getOrNull(0) != "declined")
            "drop" -> gatt?.let { g -> shadowOf(g).notifyDisconnection(mac) }
            "state" -> println("<- rwfit: loggedIn=$loggedIn tz=$timeZoneQuarters clock=$clock battery=$battery " +
                "settings=${settings.mapKeys { "0x%x".format(it.key) }.mapValues { it.value.joinToString(",") }}")
            else -> println("<- rwfit: photo | sport [steps] [hr] | tasbih [beads] | bond ok|declined | drop | state")
        }
        return true
    }
}
