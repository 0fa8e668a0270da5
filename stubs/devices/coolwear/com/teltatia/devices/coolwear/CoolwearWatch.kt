// Stand-in for the Coolwear watch: a plain peripheral behind Robolectric's Bluetooth shadows, not the device.
package com.teltatia.devices.coolwear

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import ce.com.cenewbluesdk.proxy.K6Protocol as P
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Properties
import java.util.TimeZone

/**
 * Advertises the K6 service, accepts the GATT link, decodes each written frame with its own code
 * (it shares only UUIDs and data-type numbers with the SDK) and answers from its state and the
 * seed file (system property coolwear.seed, else stubs/devices/coolwear/seed.properties).
 * Console: `coolwear photo | heart [bpm] | sport [type] | battery <pct> [charging] | drop`; the shutter
 * (photo) works while the app has the camera open.
 */
object CoolwearWatch {
    private val main = Handler(Looper.getMainLooper())
    private val seed = Properties()
    lateinit var mac: String
        private set

    /** Every frame the phone wrote, as (data type, payload). */
    val received = mutableListOf<Pair<Int, ByteArray>>()
    /** Settings and commands kept by data type, the last payload of each. */
    val settings = mutableMapOf<Int, ByteArray>()
    var battery = 0
    var charging = false
    var heartAuto = byteArrayOf()
    /** Notifications shown, as (type, title, text). */
    val messages = mutableListOf<Triple<Int, String, String>>()
    /** Live measurements running (data types), each sending a sample every LIVE_MS. */
    val live = mutableSetOf<Int>()
    var cameraOpen = false
    private const val LIVE_MS = 5_000L
    private val tick = object : Runnable {
        override fun run() {
            if (!connected) live.clear()
            live.forEach { sample(it) }
            if (live.isNotEmpty()) main.postDelayed(this, LIVE_MS)
        }
    }
    var connected = false
        private set

    private var gatt: BluetoothGatt? = null
    private var sdk: BluetoothGattCallback? = null
    private lateinit var notifyChar: BluetoothGattCharacteristic
    private var mtu = 23
    private var inbox = ByteArray(0)
    private var clockBase = 0L
    private var clockAt = 0L
    /** The watch's clock at start: stored history is stamped from it, so a record keeps its time when sent again. */
    private var historyAt = 0L
    private var historyDue = false
    private var sport: IntArray? = null
    private var sportStart = 0L

    fun start(context: Context) {
        seed.clear()
        File(System.getProperty("coolwear.seed") ?: "stubs/devices/coolwear/seed.properties").reader().use { seed.load(it) }
        mac = seed.getProperty("mac")
        received.clear(); settings.clear(); messages.clear(); live.clear(); cameraOpen = false
        main.removeCallbacks(tick)
        battery = int("battery"); charging = int("charging") != 0
        heartAuto = ints("heart.auto").map { it.toByte() }.toByteArray()
        connected = false; gatt = null; inbox = ByteArray(0); historyDue = false; sport = null
        setClock((System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000)
        historyAt = clockBase

        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(mac)
        val name = seed.getProperty("name")
        shadowOf(device).setName(name)
        // The scan result has a fixed RSSI of -58 and a timestamp of 0, where a real advertiser's
        // signal strength varies from one scan to the next.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, advert(name), -58, 0))
        shadowOf(device).setGattConnectionInterceptor { g -> accept(g) }
    }

    private fun advert(name: String): ScanRecord {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(2, 0x01, 0x06))
        out.write(17); out.write(0x07)
        val u = P.SERVICE
        for (half in longArrayOf(u.leastSignificantBits, u.mostSignificantBits)) for (i in 0 until 8) out.write((half shr (8 * i)).toInt())
        val n = name.toByteArray()
        out.write(n.size + 1); out.write(0x09); out.write(n)
        return ScanRecord.parseFromBytes(out.toByteArray())
    }

    private fun accept(g: BluetoothGatt) {
        val svc = BluetoothGattService(P.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(P.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        notifyChar = BluetoothGattCharacteristic(P.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notifyChar.addDescriptor(BluetoothGattDescriptor(P.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        svc.addCharacteristic(write); svc.addCharacteristic(notifyChar)
        val sg = shadowOf(g)
        sg.addDiscoverableService(svc)
        sg.allowCharacteristicNotification(notifyChar)
        val phone = sg.gattCallback
        sdk = phone; gatt = g; mtu = 23; inbox = ByteArray(0)
        sg.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) {
                connected = state == 2
                phone.onConnectionStateChange(g, status, state)
            }
            override fun onMtuChanged(g: BluetoothGatt, m: Int, status: Int) { mtu = m; phone.onMtuChanged(g, m, status) }
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = phone.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = phone.onDescriptorWrite(g, d, status)
            @Suppress("DEPRECATION")
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val bytes = c.value.clone()
                phone.onCharacteristicWrite(g, c, status)
                main.post { take(bytes) }
            }
        })
        main.post { sg.notifyConnection(mac) }
    }

    // ---- the watch's own frame code: [cmd][type][itemL u16][items u16][len u16][payload][sum]

    private fun take(chunk: ByteArray) {
        inbox += chunk
        while (inbox.size >= 8) {
            val len = u16(inbox, 6)
            if (inbox.size < len + 9) return
            val frame = inbox.copyOfRange(0, len + 9)
            inbox = inbox.copyOfRange(len + 9, inbox.size)
            if (frame.take(len + 8).sumOf { it.toInt() and 0xff } and 0xff != frame[len + 8].toInt() and 0xff) continue
            val type = frame[1].toInt() and 0xff
            val payload = frame.copyOfRange(8, 8 + len)
            received += type to payload
            answer(type, payload)
        }
    }

    private fun send(type: Int, payload: ByteArray, items: Int = 1) {
        val f = ByteArrayOutputStream()
        f.write(2); f.write(type)
        le(f, payload.size / maxOf(items, 1), 2); le(f, items, 2); le(f, payload.size, 2)
        f.write(payload)
        f.write(f.toByteArray().sumOf { it.toInt() and 0xff })
        val bytes = f.toByteArray()
        val g = gatt ?: return
        val cb = sdk ?: return
        for (i in bytes.indices step mtu - 3) {
            val part = bytes.copyOfRange(i, minOf(bytes.size, i + mtu - 3))
            main.post { if (connected && gatt === g) cb.onCharacteristicChanged(g, notifyChar, part) }
        }
    }

    /** A list frame: the 3-byte header [packet][count u16], then the records. */
    private fun sendList(type: Int, records: List<ByteArray>) {
        val f = ByteArrayOutputStream()
        f.write(0); le(f, records.size, 2)
        records.forEach { f.write(it) }
        send(type, f.toByteArray(), records.size)
    }

    private fun rec(vararg valueAndSize: Long): ByteArray {
        val f = ByteArrayOutputStream()
        for (i in valueAndSize.indices step 2) le(f, valueAndSize[i].toInt(), valueAndSize[i + 1].toInt())
        return f.toByteArray()
    }

    private fun le(f: ByteArrayOutputStream, v: Int, n: Int) { for (i in 0 until n) f.write(v shr (8 * i)) }
    private fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xff) or ((b[at + 1].toInt() and 0xff) shl 8)
    private fun u32(b: ByteArray, at: Int) = u16(b, at).toLong() or (u16(b, at + 2).toLong() shl 16)

    // ---- state

    fun setClock(deviceSeconds: Long) { clockBase = deviceSeconds; clockAt = SystemClock.elapsedRealtime() }
    fun clock(): Long = clockBase + (SystemClock.elapsedRealtime() - clockAt) / 1000
    private fun int(key: String) = seed.getProperty(key, "0").trim().toInt()
    private fun ints(key: String) = seed.getProperty(key, "").split(',', '/', ':').filter { it.isNotBlank() }.map { it.trim().toInt() }
    private fun pairs(key: String) = seed.getProperty(key, "").split(',').filter { it.isNotBlank() }.map { p -> p.split(':').map { it.trim().toInt() } }

    private fun answer(type: Int, p: ByteArray) {
        val on = p.isNotEmpty() && p[0].toInt() != 0
        when (type) {
            P.SYNC_INFO -> {
                setClock(u32(p, 0))
                send(P.BATTERY, byteArrayOf(battery.toByte(), if (charging) 1 else 0))
                if (historyDue) { historyDue = false; sendHistory() }
            }
            P.DEV_INFO -> {
                val sw = seed.getProperty("software").split('.').map { it.toInt() }
                val fmt = int("devinfo.format")
                val info = rec(fmt.toLong(), 1, int("hardware").toLong(), 1, int("customer").toLong(), 2, sw[0].toLong(), 1, sw[1].toLong(), 1)
                send(P.DEV_INFO, if (fmt == 12) info + sw[2].toByte() else info)
            }
            P.PAIR_FINISH -> {
                historyDue = true
                send(P.PAIR_FINISH, p)
                send(P.FUNCTION_CONTROL, rec(features().toLong(), 4))
                send(P.HEART_AUTO_SWITCH, heartAuto)
            }
            P.HEART_AUTO_SWITCH -> { heartAuto = p; send(P.HEART_AUTO_SWITCH, heartAuto) }
            P.HEART_REAL, P.HRV_REAL, P.O2_REAL, P.BP_REAL, P.TEMPERATURE_REAL -> if (!on) { live.remove(type); if (live.isEmpty()) main.removeCallbacks(tick) } else {
                sample(type)
                if (live.isEmpty()) main.postDelayed(tick, LIVE_MS)
                live.add(type)
            }
            P.APP_SPORT -> appSport(p)
            P.PHOTO_SWITCH -> cameraOpen = on
            P.MESSAGE -> {
                val tl = p[5].toInt() and 0xff
                messages += Triple(p[0].toInt() and 0xff, String(p, 6, tl, Charsets.UTF_8), String(p, 6 + tl, p.size - 6 - tl, Charsets.UTF_8))
            }
            P.FACTORY_RESET -> {
                settings.clear(); messages.clear(); live.clear()
                heartAuto = ints("heart.auto").map { it.toByte() }.toByteArray()
                drop()
            }
            P.RESTART, P.SHUTDOWN -> { settings[type] = p; live.clear(); drop() }
            else -> settings[type] = p
        }
    }

    /** One live reading of the measurement's type, from the seed. */
    private fun sample(type: Int) {
        val t = clock()
        when (type) {
            P.HEART_REAL -> sendList(type, listOf(rec(t, 4, int("live.heart").toLong(), 1)))
            P.HRV_REAL -> sendList(type, listOf(rec(t, 4, int("live.hrv").toLong(), 1)))
            P.O2_REAL -> sendList(type, listOf(rec(t, 4, int("live.o2").toLong(), 1)))
            P.BP_REAL -> ints("live.bp").let { sendList(type, listOf(rec(t, 4, it[0].toLong(), 1, it[1].toLong(), 1))) }
            P.TEMPERATURE_REAL -> sendList(type, listOf(temp(t, Math.round(seed.getProperty("live.temp").toFloat() * 10))))
        }
    }

    private fun temp(t: Long, tenths: Int) = rec(t, 4, tenths.toLong(), 2, 0, 2)

    private fun features(): Int {
        val names = listOf("bp", "o2", "hrv", "temperature", "ecg", "gesture", "navigation", "weather", "game", "contacts",
            "hr24h", "o2auto", "woman", "ai", "alipay", "hr_button", "qr_code", "photo_watchface", "bt_call", "logo")
        val have = seed.getProperty("features", "").split(',').map { it.trim() }
        return names.indices.filter { names[it] in have }.sumOf { 1 shl it }
    }

    private fun sendHistory() {
        val now = historyAt
        sendList(P.DAILY_HEART, pairs("history.heart").map { rec(now + it[0], 4, it[1].toLong(), 1) })
        sendList(P.O2_HISTORY, pairs("history.o2").map { rec(now + it[0], 4, it[1].toLong(), 1) })
        sendList(P.HRV_HISTORY, pairs("history.hrv").map { rec(now + it[0], 4, it[1].toLong(), 1) })
        sendList(P.STRESS_HISTORY, pairs("history.stress").map { rec(now + it[0], 4, it[1].toLong(), 1) })
        sendList(P.HISTORY_TEMP, pairs("history.temp").map { temp(now + it[0], it[1]) })
        sendList(P.BP_REAL, pairs("history.bp").map { rec(now + it[0], 4, it[1].toLong(), 1, it[2].toLong(), 1) })
        sendList(P.SPORT_DATA, pairs("history.sport").map {
            rec(now + it[0], 4, it[1].toLong(), 4, it[2].toLong(), 4, it[3].toLong(), 4, it[4].toLong(), 2)
        })
        val s = seed.getProperty("history.sleep", "").split(',').map { it.trim() }
        if (s.size >= 2) {
            val stages = s.drop(2).map { st -> st.split(':').map { it.toInt() } }
            val f = ByteArrayOutputStream()
            f.write(1)
            f.write(rec(now + s[0].toInt(), 4, now + s[1].toInt(), 4, stages.size.toLong(), 1))
            stages.forEach { f.write(rec(now + it[1], 4, it[0].toLong(), 1)) }
            send(P.SLEEP, f.toByteArray())
        }
    }

    /** Status 1 starts a workout, 4 stops it (then the workout record), others pass; each is echoed. */
    private fun appSport(p: ByteArray) {
        settings[P.APP_SPORT] = p
        val type = p[0].toInt() and 0xff
        when (p[1].toInt()) {
            1 -> { sport = intArrayOf(type); sportStart = clock() }
            4 -> sport?.let { finishSport(it[0], u32(p, 2)) }
        }
        send(P.APP_SPORT, p)
        if (sport != null) sendList(P.SPORT_HEART, listOf(rec(clock(), 4, int("live.heart").toLong(), 1)))
    }

    private fun finishSport(type: Int, seconds: Long) {
        val r = ints("sport.result")
        val end = clock()
        sendList(P.MIX_SPORT, listOf(rec(type.toLong(), 1, sportStart, 4, end, 4, seconds, 4, r[0].toLong(), 4, r[1].toLong(), 4,
            r[2].toLong(), 4, r[3].toLong(), 2, r[4].toLong(), 2, r[5].toLong(), 1, r[6].toLong(), 1)))
        sport = null
    }

    /** The watch ends the link on its side. */
    fun drop() {
        val g = gatt ?: return
        main.post { shadowOf(g).notifyDisconnection(mac); connected = false }
    }

    fun command(words: List<String>): Boolean {
        if (words.firstOrNull() != "coolwear") return false
        when (words.getOrNull(1)) {
            "photo" -> if (cameraOpen) send(P.TAKE_PHOTO, byteArrayOf(1)) else println("<- coolwear: the camera is not open")
            "heart" -> sendList(P.HEART_REAL, listOf(rec(clock(), 4, (words.getOrNull(2)?.toLong() ?: int("live.heart").toLong()), 1)))
            "sport" -> {
                val type = words.getOrNull(2)?.toInt() ?: 1
                if (sport == null) { sport = intArrayOf(type); sportStart = clock() }
                sendList(P.SPORT_HEART, listOf(rec(clock(), 4, int("live.heart").toLong(), 1)))
            }
            "battery" -> {
                battery = words.getOrNull(2)?.toInt() ?: battery
                charging = words.getOrNull(3) == "1"
                send(P.BATTERY, byteArrayOf(battery.toByte(), if (charging) 1 else 0))
            }
            "drop" -> drop()
            else -> return false
        }
        return true
    }
}
