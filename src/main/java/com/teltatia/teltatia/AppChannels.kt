package com.teltatia.teltatia

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The app's own channels to Dart. `teltatia/app` carries the app's calls (volume shutter, diary
 * reminder) and its events to Dart (volume key, notification, call, wake); `teltatia/companion`
 * is served by CompanionBridge.
 */
object AppChannels {
    private const val TAG = "UrsApp"
    const val APP_CHANNEL = "teltatia/app"
    const val COMPANION_CHANNEL = "teltatia/companion"

    /** The window, for calls that need an activity. */
    @Volatile
    var activity: Activity? = null

    /** While on, the volume keys are the camera shutter and reach Dart instead of the system. */
    @Volatile
    var volumeShutter = false

    private var channel: MethodChannel? = null

    fun attach(context: Context, engine: FlutterEngine) {
        val app = context.applicationContext
        val messenger = engine.dartExecutor
        MethodChannel(messenger, COMPANION_CHANNEL).setMethodCallHandler { call, result ->
            CompanionBridge.handle(app, call, result)
        }
        channel = MethodChannel(messenger, APP_CHANNEL).apply {
            setMethodCallHandler { call, result -> handle(app, call, result) }
        }
        NotificationService.onNotification = { pkg, appName, title, text ->
            send("onNotification", mapOf("pkg" to pkg, "appName" to appName, "title" to title, "text" to text))
        }
        NotificationService.onCall = { state, callerInfo ->
            send("onCall", mapOf("state" to state, "callerInfo" to callerInfo))
        }
    }

    private fun handle(ctx: Context, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setVolumeShutter" -> {
                volumeShutter = call.argument<Boolean>("enabled") == true
                result.success(null)
            }
            "scheduleDiaryReminder" -> {
                DiaryReminderReceiver.schedule(
                    ctx,
                    call.argument<Int>("minute") ?: 0,
                    call.argument<String>("title") ?: "",
                    call.argument<String>("body") ?: "",
                    call.argument<String>("channelName") ?: "",
                    call.argument<String>("lastFilledDay") ?: "",
                )
                result.success(null)
            }
            "cancelDiaryReminder" -> {
                DiaryReminderReceiver.cancel(ctx)
                result.success(null)
            }
            "markDiaryFilledDay" -> {
                DiaryReminderReceiver.markFilledDay(ctx, call.argument<String>("day") ?: "")
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    fun sendVolumeKey() = send("onVolumeKey", null)

    /** The app channel starts no activity for a result of its own: every result goes on. */
    @Suppress("UNUSED_PARAMETER")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /** Asks Dart to run its wake work; onDone runs once Dart answers, whatever the answer. */
    fun requestWake(onDone: () -> Unit) {
        val ch = channel
        if (ch == null) {
            NativeLog.w(TAG, "wake: no engine channel")
            onDone()
            return
        }
        ch.invokeMethod("onWake", null, object : MethodChannel.Result {
            override fun success(result: Any?) = onDone()
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                NativeLog.w(TAG, "wake: dart failed: $errorCode $errorMessage")
                onDone()
            }
            override fun notImplemented() = onDone()
        })
    }

    private fun send(method: String, args: Any?) {
        channel?.invokeMethod(method, args)
    }
}
