/*
 * Exercises the app shell's native side through the Dart test host and its Host helper under
 * Robolectric. The tests cover engine sharing and duplicate-task removal at launch, the volume-key
 * shutter, companion association, consent and presence, the diary reminder alarm, notification and
 * call forwarding, BLE wake with its wake lock, and native log rotation. Each test launches its
 * own Dart instance. Results are checked either from method-channel replies and the calls sent to
 * Dart, or from Robolectric shadows of the system services.
 */
package com.teltatia.teltatia

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import com.teltatia.host.Dart
import com.teltatia.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import java.io.File
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppShellTest {

    /**
     * Builds an app task whose base intent names the given class in the app's package, so the
     * launch code can tell tasks apart by component class.
     */
    private fun task(id: Int, cls: String) = ShadowAppTask.newInstance().also { t ->
        shadowOf(t).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
            taskId = id
            baseIntent = Intent().setComponent(ComponentName("com.teltatia.teltatia", cls))
        })
    }

    @Test
    fun launchUsesTheSharedEngineAndRemovesDuplicateTasks() {
        val app = RuntimeEnvironment.getApplication()
        val duplicate = task(4242, MainActivity::class.java.name)
        val other = task(4343, "com.teltatia.teltatia.Other")
        val am = app.getSystemService(ActivityManager::class.java)!!
        // Only the MainActivity task counts as a duplicate: it is expected to be finished and
        // removed, while the other class's task stays.
        shadowOf(am).setAppTasks(listOf(duplicate, other))
        val dart = Dart.launch()

        val activity = dart.activity.get()
        // The activity hands out the engine AppEngine holds and keeps it alive when it goes away,
        // so plugins stay registered across activities.
        assertTrue(activity.provideFlutterEngine(activity) === AppEngine.peek())
        assertFalse(activity.shouldDestroyEngineWithHost())
        assertEquals(true, (dart.call("teltatia/companion", "status").value as Map<*, *>)["supported"])
        // Any answer other than notImplemented shows that the plugin's channel is registered on
        // the shared engine.
        for ((channel, method) in listOf("qring_plugin" to "isConnected", "rw_fit_plugin" to "isConnected",
                "coolwear_plugin" to "isConnected", "g_df/mi_brand" to "getFirmwareVersion")) {
            assertFalse(channel, dart.call(channel, method).notImplemented)
        }
        assertTrue(shadowOf(duplicate).isFinishedAndRemoved)
        assertFalse(shadowOf(other).isFinishedAndRemoved)
    }

    @Test
    fun volumeKeysAreTheShutterOnlyWhileItIsOn() {
        val dart = Dart.launch()
        val host = Host(dart)
        val audio = dart.app.getSystemService(AudioManager::class.java)!!
        // Taken before the key press, to show that the shutter consumes the key instead of
        // changing the music volume.
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)

        dart.call("teltatia/app", "setVolumeShutter", mapOf("enabled" to true))
        assertTrue(host.volumeKey(up = true))
        assertEquals(listOf("onVolumeKey"), dart.calls.map { it.call.method })
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        dart.call("teltatia/app", "setVolumeShutter", mapOf("enabled" to false))
        // With the shutter off the key is not consumed, and no second call reaches Dart.
        assertFalse(host.volumeKey(up = false))
        assertEquals(1, dart.calls.size)
    }

    @Test
    fun companionAssociateObserveAndDisassociate() {
        val dart = Dart.launch()
        val host = Host(dart)
        val mac = "AA:BB:CC:DD:EE:01"
        fun status() = dart.call("teltatia/companion", "status", mapOf("mac" to mac)).value as Map<*, *>

        assertEquals("INVALID_ARGS", dart.call("teltatia/companion", "associate", mapOf<String, Any>()).error)
        // The associate call waits for the user's consent, so it times out here. While it is
        // pending, a second associate answers BUSY.
        dart.call("teltatia/companion", "associate", mapOf("mac" to mac.lowercase()), maxMs = 50).also { assertTrue(it.timedOut) }
        assertEquals("BUSY", dart.call("teltatia/companion", "associate", mapOf("mac" to mac)).error)
        // Consent completes the pending association. The status call, which passes the uppercase
        // mac, then finds the association made from the lowercase form.
        host.consent(agree = true, mac = mac)
        assertEquals(1, status()["associations"])
        assertEquals(true, status()["matchesDevice"])

        dart.call("teltatia/companion", "startObserving", mapOf("mac" to mac))
        assertEquals(true, status()["observing"])
        // Disassociating also ends observing, and leaves zero associations.
        dart.call("teltatia/companion", "disassociate", mapOf("mac" to mac))
        assertEquals(false, status()["observing"])
        assertEquals(0, status()["associations"])

        val events = dart.call("teltatia/companion", "events").value as List<*>
        assertTrue(events.any { "associate: user agreed" in it.toString() })
        assertTrue(events.last().toString().endsWith("disassociated"))
    }

    @Test
    fun companionConsentDeclinedAnswersCancelled() {
        val dart = Dart.launch()
        var answer: Any? = null
        // Calls the channel directly with a Result that records the success value or the error
        // code, so the answer that arrives after the decline can be inspected.
        val executor = AppEngine.peek()!!.dartExecutor
        executor.invokeMethod("teltatia/companion", io.flutter.plugin.common.MethodCall("associate", mapOf("mac" to "AA:BB:CC:DD:EE:02")),
            object : io.flutter.plugin.common.MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
                override fun notImplemented() {}
            })
        Host(dart).consent(agree = false, mac = "AA:BB:CC:DD:EE:02")
        // A decline answers with success and result cancelled, not with an error.
        assertEquals(mapOf("result" to "cancelled"), answer)
    }

    @Test
    fun presenceLinesShowInTheCompanionEvents() {
        val dart = Dart.launch()
        Host(dart).presence(appeared = true, mac = "AA:BB:CC:DD:EE:03")
        Host(dart).presence(appeared = false, mac = "AA:BB:CC:DD:EE:03")
        val events = dart.call("teltatia/companion", "events").value as List<*>
        // The appeared line is second to last and reports service=false engine=true.
        assertTrue(events[events.size - 2].toString().contains("presence: appeared, service=false engine=true"))
        assertTrue(events.last().toString().contains("presence: disappeared"))
    }

    @Test
    fun diaryReminderShowsSkipsAndReschedules() {
        val dart = Dart.launch()
        val host = Host(dart)
        val alarms = shadowOf(dart.app.getSystemService(AlarmManager::class.java))
        val nm = dart.app.getSystemService(NotificationManager::class.java)!!
        // Minute 510 of the day is 8 × 60 + 30, so the alarm is checked to be set for 08:30 local
        // time and to lie after now.
        dart.call("teltatia/app", "scheduleDiaryReminder",
            mapOf("minute" to 510, "title" to "Diary", "body" to "How was today?", "channelName" to "Reminders", "lastFilledDay" to ""))
        val next = Calendar.getInstance().apply { timeInMillis = alarms.peekNextScheduledAlarm()!!.triggerAtTime }
        assertEquals(8 * 60 + 30, next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE))
        assertTrue(next.timeInMillis > System.currentTimeMillis())

        // Firing shows notification 10048 and leaves exactly one alarm scheduled, which is the
        // next reminder.
        assertTrue(host.fireDiaryAlarm())
        assertEquals("Diary", host.shownNotification(10048)!!.extras.getCharSequence("android.title"))
        assertEquals(1, alarms.scheduledAlarms.size)

        nm.cancelAll()
        val now = Calendar.getInstance()
        // Formats the date with Locale.US, so today's day string is built from plain ASCII digits.
        val today = String.format(Locale.US, "%04d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
        dart.call("teltatia/app", "markDiaryFilledDay", mapOf("day" to today))
        // Marking an older day after today must not undo today's skip: the next firing shows
        // nothing but still reschedules.
        dart.call("teltatia/app", "markDiaryFilledDay", mapOf("day" to "2000-01-01"))
        assertTrue(host.fireDiaryAlarm())
        assertNull(host.shownNotification(10048))
        assertEquals(1, alarms.scheduledAlarms.size)

        dart.call("teltatia/app", "cancelDiaryReminder")
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun notificationsAndCallsAreForwardedToDart() {
        val dart = Dart.launch()
        val host = Host(dart)
        host.post("com.whatsapp", "Ann", "hi")
        host.post("com.teltatia.teltatia", "own", "skipped")
        host.ring("Bob")
        host.notifications.onNotificationPosted(host.ringing)
        host.hangUp()
        // Exactly three calls are expected: the app's own notification and the re-posted ringing
        // notification forward nothing, and the hang-up reports ended with an empty caller.
        assertEquals(
            listOf(
                "onNotification" to mapOf("pkg" to "com.whatsapp", "appName" to "com.whatsapp", "title" to "Ann", "text" to "hi"),
                "onCall" to mapOf("state" to "ringing", "callerInfo" to "Bob"),
                "onCall" to mapOf("state" to "ended", "callerInfo" to ""),
            ),
            dart.calls.map { it.call.method to it.call.arguments },
        )
    }

    @Test
    fun bleWakeStartsTheEngineAndReleasesTheLockOnDartsAnswer() {
        val dart = Dart.launch(withActivity = false)
        val host = Host(dart)
        // A wake that reports an error starts nothing. wakeLockHeld is null here, unlike the false
        // seen after a release.
        host.bleWake(error = 2)
        assertNull(host.wakeLockHeld())

        host.bleWake()
        // A successful wake starts BackgroundSyncService and sends onWake. The wake lock is held
        // until Dart replies to that call's id.
        assertEquals(BackgroundSyncService::class.java.name, shadowOf(dart.app).nextStartedService.component!!.className)
        val wake = dart.calls.single { it.call.method == "onWake" }
        assertEquals(true, host.wakeLockHeld())
        dart.reply(wake.id)
        assertEquals(false, host.wakeLockHeld())
    }

    @Test
    fun nativeLogRotatesAndReadsBackInOrder() {
        val app = RuntimeEnvironment.getApplication()
        Dart.launch(withActivity = false)
        val line = "x".repeat(1000)
        // Writes 300 lines of just over 1000 characters each, about 300 KB in all, enough to force
        // a rotation into native.log.1.
        repeat(300) { NativeLog.i("T", "$it $line") }
        val dir = File(app.filesDir, "logs")
        assertTrue(File(dir, "native.log.1").exists())
        assertTrue(File(dir, "native.log.1").length() > 256 * 1024)
        val read = NativeLog.read().lines().filter { " T: " in it }.map { it.substringAfter(" T: ").substringBefore(' ').toInt() }
        // Older lines may be dropped by rotation, so the read must be an unbroken run in order
        // that ends at 299.
        assertEquals((read.first()..299).toList(), read)
    }
}
