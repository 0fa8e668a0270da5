// Stand-in for the Flutter app's Dart side (the Dart UI is not served by any reachable registry):
// it calls the native channels, listens to the event channels and answers native-to-Dart calls,
// through the engine stand-in's DartExecutor. The console and the tests drive the app through it.
package com.teltatia.host

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.teltatia.teltatia.AppChannels
import com.teltatia.teltatia.AppEngine
import com.teltatia.teltatia.CompanionBridge
import com.teltatia.teltatia.MainActivity
import com.teltatia.teltatia.NativeLog
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** A reply to a call of Dart's: a value, an error code (with message), or not implemented. */
data class Reply(
    val value: Any? = null,
    val error: String? = null,
    val message: String? = null,
    val notImplemented: Boolean = false,
    val timedOut: Boolean = false,
)

/** A call native code made to Dart, waiting for Dart's answer. */
class DartCall(val id: Int, val channel: String, val call: MethodCall, val result: MethodChannel.Result?)

class Dart : DartExecutor.DartSide {
    /** Where the console prints what Dart sees; tests leave it null. */
    var out: ((String) -> Unit)? = null
    val calls = CopyOnWriteArrayList<DartCall>()
    private val events = HashMap<String, MutableList<Any?>>()
    lateinit var activity: ActivityController<MainActivity>

    val app get() = RuntimeEnvironment.getApplication()
    private val executor get() = AppEngine.get(app).dartExecutor

    fun call(channel: String, method: String, args: Any? = null, maxMs: Long = 5_000): Reply {
        var reply: Reply? = null
        var late = false
        fun answer(r: Reply) {
            reply = r
            if (late) out?.invoke("<- late answer to $channel $method: ${Json.encode(r)}")
        }
        executor.invokeMethod(channel, MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) = answer(Reply(value = result))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer(Reply(error = errorCode, message = errorMessage, value = errorDetails))
            override fun notImplemented() = answer(Reply(notImplemented = true))
        })
        until(maxMs) { reply != null }
        late = reply == null
        return reply ?: Reply(timedOut = true)
    }

    fun listen(channel: String, args: Any? = null) = executor.listen(channel, args)

    fun cancel(channel: String) = executor.cancel(channel, null)

    @Synchronized
    fun events(channel: String): MutableList<Any?> = events.getOrPut(channel) { CopyOnWriteArrayList() }

    /** Dart's answer to a native call it got. */
    fun reply(id: Int, value: Any? = null) {
        val c = calls.firstOrNull { it.id == id } ?: throw IllegalArgumentException("no call #$id")
        calls.remove(c)
        c.result?.success(value)
    }

    /** Lets ms pass: the main looper's fake clock advances, and background threads get real time. */
    fun idle(ms: Long) {
        var left = ms
        do {
            val step = minOf(left, STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(1)
            left -= step
        } while (left > 0)
    }

    fun until(maxMs: Long, done: () -> Boolean): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        var waited = 0L
        while (!done() && waited < maxMs) {
            idle(STEP_MS)
            waited += STEP_MS
        }
        return done()
    }

    override fun onMethodCall(channel: String, call: MethodCall, result: MethodChannel.Result?) {
        val c = DartCall(nextCall++, channel, call, result)
        calls.add(c)
        out?.invoke("dart-call #${c.id} $channel ${call.method} ${Json.encode(call.arguments)}")
    }

    override fun onEvent(channel: String, event: Any?) {
        events(channel).add(event)
        out?.invoke("event $channel ${Json.encode(event)}")
    }

    override fun onEventError(channel: String, code: String, message: String?, details: Any?) {
        events(channel).add(Reply(error = code, message = message, value = details))
        out?.invoke("event-error $channel $code $message")
    }

    override fun onEndOfStream(channel: String) {
        out?.invoke("event-end $channel")
    }

    private var nextCall = 1

    companion object {
        private const val STEP_MS = 10L

        /**
         * The app as a fresh process starts it: the process-wide objects the previous test left are
         * cleared, the user has granted the runtime permissions, and MainActivity is launched as the
         * launcher does, with this Dart side attached to AppEngine's engine.
         */
        fun launch(withActivity: Boolean = true): Dart {
            freshProcess()
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_COMPANION_DEVICE_SETUP, true)
            shadowOf(app).grantPermissions(
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
            val dart = Dart()
            AppEngine.get(app).dartExecutor.setDartSide(dart)
            if (withActivity) {
                val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                dart.activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            }
            return dart
        }

        /** Robolectric keeps one class loader for many tests: singletons are reset as a new process has them. */
        private fun freshProcess() {
            for ((owner, name, value) in listOf(
                Triple(AppEngine, "engine", null),
                Triple(NativeLog, "dir", null),
                Triple(AppChannels, "volumeShutter", false),
                Triple(CompanionBridge, "pending", null),
            )) {
                owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
            }
            resets.forEach { it() }
        }

        /** Resets that the parts' stand-ins add for their own process-wide state. */
        val resets = mutableListOf<() -> Unit>()
    }
}
