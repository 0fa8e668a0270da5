// The start (a stand-in for the Flutter app's Dart UI and for the Android system's own doings):
// MainActivity launched under Robolectric as the launcher would, then typed commands on stdin,
// one a line, each result, error and event printed. Commands are listed in README.md.
package com.teltatia.host

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.media.AudioManager
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.KeyEvent
import com.teltatia.devices.coolwear.CoolwearWatch
import com.teltatia.devices.qring.QRingRing
import com.teltatia.devices.rwfit.RwFitRing
import com.teltatia.teltatia.BleWakeReceiver
import com.teltatia.teltatia.CompanionPresenceService
import com.teltatia.teltatia.MainActivity
import com.teltatia.teltatia.NotificationService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPowerManager

/** The host's part of what the Android system and the user do, each handed to the project's real class. */
class Host(private val dart: Dart) {
    private val app = dart.app
    val notifications: NotificationService =
        Robolectric.setupService(NotificationService::class.java).also { it.onListenerConnected() }
    /**
     * Post times are fixed: 1000 ms for the first post and 10 s more for each later one, where the
     * system stamps the real clock time.
     */
    private var postTime = 1_000L

    private val services = HashMap<String, ServiceController<out Service>>()

    /** The system creates and starts the services the app started, and destroys those it stopped. */
    fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component?.className ?: continue
            // Every start passes start id 1 with no flags; Android gives each start of a service a
            // new, rising id, which stopSelf(startId) compares.
            @Suppress("UNCHECKED_CAST")
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
                .withIntent(intent).startCommand(0, 1)
        }
        while (true) {
            val intent = shadowOf(app).nextStoppedService ?: break
            services.remove(intent.component?.className)?.destroy()
        }
    }

    /** A notification another app posts (or reposts under the same key). */
    fun post(pkg: String, title: String, text: String, key: String = "$pkg:$title", category: String? = null,
             incoming: Boolean = false): StatusBarNotification {
        val n = Notification.Builder(app, "any").setContentTitle(title).setContentText(text)
            .setCategory(category).setWhen(postTime).build()
        if (incoming) n.fullScreenIntent = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        postTime += 10_000
        val sbn = StatusBarNotification(pkg, pkg, key.hashCode(), key, 10_000, 0, n, Process.myUserHandle(), null, n.`when`)
        notifications.onNotificationPosted(sbn)
        return sbn
    }

    fun remove(sbn: StatusBarNotification) = notifications.onNotificationRemoved(sbn)

    var ringing: StatusBarNotification? = null
        private set

    /** A phone call comes in: the dialer rings and posts its call notification. */
    fun ring(caller: String) {
        // Only the audio mode and the dialer's notification change here; a real incoming call also
        // moves the telephony call state to ringing and broadcasts it.
        audio().mode = AudioManager.MODE_RINGTONE
        ringing = post("com.android.dialer", caller, "Incoming call", "call", Notification.CATEGORY_CALL, incoming = true)
    }

    /** The call is answered or rejected: the ringing stops and the dialer removes the notification. */
    fun hangUp() {
        audio().mode = AudioManager.MODE_NORMAL
        ringing?.let { remove(it) }
        ringing = null
    }

    private fun audio() = app.getSystemService(AudioManager::class.java)!!

    /** The diary alarm goes off, as AlarmManager fires it. */
    fun fireDiaryAlarm(): Boolean {
        val am = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = am.peekNextScheduledAlarm() ?: return false
        // The alarm fires now, whatever its trigger time.
        am.fireAlarm(alarm)
        dart.idle(0)
        return true
    }

    fun shownNotification(id: Int): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    /** The scan that BLE wake registered by PendingIntent reports back. */
    fun bleWake(error: Int = 0) {
        // The report carries an empty scan result list; a real one lists the results that matched
        // the scan filters.
        val intent = Intent(app, BleWakeReceiver::class.java)
            .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1)
            .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, ArrayList<ScanResult>())
        if (error != 0) intent.putExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, error)
        app.sendBroadcast(intent)
        dart.idle(0)
    }

    fun wakeLockHeld(): Boolean? = ShadowPowerManager.getLatestWakeLock()?.isHeld

    /** The system reports that an associated device came in or out of range. */
    fun presence(appeared: Boolean, mac: String) {
        // A new service instance is created for each report and never destroyed, whereas the
        // system keeps one bound while an associated device is present.
        val service = Robolectric.setupService(CompanionPresenceService::class.java)
        if (appeared) service.onDeviceAppeared(mac) else service.onDeviceDisappeared(mac)
    }

    /** The user presses a volume key. */
    fun volumeKey(up: Boolean): Boolean {
        val code = if (up) KeyEvent.KEYCODE_VOLUME_UP else KeyEvent.KEYCODE_VOLUME_DOWN
        val activity: MainActivity = dart.activity.get()
        val down = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        return down
    }

    /** The system answers an associate request with its consent dialog; the user closes it. */
    fun consent(agree: Boolean, mac: String) {
        val cdm = shadowOf(app.getSystemService(android.companion.CompanionDeviceManager::class.java))
        val callback = cdm.lastAssociationCallback ?: return
        val dialog = PendingIntent.getActivity(app, 1, Intent("android.companion.CHOOSER"), PendingIntent.FLAG_IMMUTABLE)
        callback.onAssociationPending(dialog.intentSender)
        val activity = shadowOf(dart.activity.get())
        val request = activity.lastIntentSenderRequest ?: return
        if (agree) cdm.addAssociation(mac)
        // No data intent comes back, whereas the system's dialog returns RESULT_OK with an intent
        // naming the chosen device.
        activity.callOnActivityResult(request.requestCode, if (agree) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        dart.idle(0)
    }
}

@RunWith(RobolectricTestRunner::class)
class Console {
    @Test
    fun run() {
        val dart = Dart.launch()
        dart.out = { synchronized(System.out) { println(it) } }
        val host = Host(dart)
        host.runServices()
        QRingRing.start(dart.app)
        CoolwearWatch.start(dart.app)
        RwFitRing.start(dart.app)
        val devices = listOf(QRingRing::command, CoolwearWatch::command, RwFitRing::command)
        val posted = HashMap<String, StatusBarNotification>()
        println("ready: MainActivity launched; type commands (see README)")
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val words = line.split(Regex("\\s+"), limit = 4)
            try {
                when (words[0]) {
                    "call" -> {
                        val r = dart.call(words[1], words[2], Json.decode(words.getOrNull(3)), 10_000)
                        println(when {
                            r.timedOut -> "<- no answer yet (it is printed when it comes)"
                            r.notImplemented -> "<- not implemented"
                            r.error != null -> "<- error ${r.error}: ${r.message} ${Json.encode(r.value)}"
                            else -> "<- ${Json.encode(r.value)}"
                        })
                    }
                    "listen" -> dart.listen(words[1], Json.decode(words.getOrNull(2)))
                    "cancel" -> dart.cancel(words[1])
                    "reply" -> dart.reply(words[1].trimStart('#').toInt(), Json.decode(line.split(Regex("\\s+"), 3).getOrNull(2)))
                    "wait" -> dart.idle(words[1].toLong())
                    "notify" -> {
                        val a = Json.decode(line.removePrefix("notify")) as Map<*, *>
                        val sbn = host.post("${a["pkg"]}", "${a["title"] ?: ""}", "${a["text"] ?: ""}")
                        posted["${a["pkg"]}"] = sbn
                    }
                    "unnotify" -> posted.remove(words[1])?.let { host.remove(it) }
                    "ring" -> host.ring(line.removePrefix("ring").trim())
                    "hangup" -> host.hangUp()
                    "diary-alarm" -> {
                        val before = host.shownNotification(10048)
                        val fired = host.fireDiaryAlarm()
                        val shown = host.shownNotification(10048)?.takeIf { it !== before }
                        println(when {
                            !fired -> "<- no diary alarm is set"
                            shown == null -> "<- no notification"
                            else -> "<- notification shown: ${shown.extras.getCharSequence(Notification.EXTRA_TITLE)}"
                        })
                    }
                    "ble-wake" -> { host.bleWake(words.getOrNull(1)?.toInt() ?: 0); println("<- wake lock held: ${host.wakeLockHeld()}") }
                    "wakelock" -> println("<- wake lock held: ${host.wakeLockHeld()}")
                    "companion" -> host.presence(words[1] == "appeared", words[2])
                    "volume" -> println("<- key consumed: ${host.volumeKey(words[1] == "up")}")
                    "consent" -> host.consent(words[1] == "ok", words[2].uppercase())
                    "quit" -> break
                    else -> if (devices.none { it(line.split(Regex("\\s+"))) }) println("<- unknown command ${words[0]}")
                }
            } catch (e: Exception) {
                println("<- failed: $e")
            }
            dart.idle(0)
            host.runServices()
        }
    }
}
