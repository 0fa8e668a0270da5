/*
 * Listens to status-bar notifications and forwards them through two companion callbacks. Ordinary
 * posts go to onNotification with the app label, while call-category posts drive a small ringing
 * state machine that reports "ringing" or "ended" through onCall. That state is the ringing
 * notification's key, its start time on the elapsed-realtime clock and its posted when value. If
 * the ringing notification is removed while the audio mode is still MODE_RINGTONE, an audio-mode
 * watch on the main handler decides when the call ends. Every "ended" report goes through
 * finishRinging, which clears the state before invoking the callback.
 */
package com.teltatia.teltatia

import android.app.Notification
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import kotlin.math.abs

class NotificationService : NotificationListenerService() {

    companion object {
        private const val TAG = "NotificationService"
        /**
         * Poll interval, used only when the mode-changed listener cannot be registered.
         */
        private const val AUDIO_MODE_POLL_MS = 300L
        // Ringing older than this is treated as stale; also bounds the audio-mode watch.
        private const val RINGING_STALE_MS = 90_000L
        /**
         * Two posts with the same key whose when values differ by at least this count as separate
         * calls; for example, 10,000 and 16,000 differ by 6,000, so the second replaces the first.
         */
        private const val NEW_CALL_WHEN_DELTA_MS = 5_000L

        /**
         * When null, forwarded notifications are dropped without error.
         */
        var onNotification: ((pkg: String, appName: String, title: String, text: String) -> Unit)? = null
        /**
         * callerInfo is always empty for "ended".
         */
        var onCall: ((state: String, callerInfo: String) -> Unit)? = null
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Key of the notification currently reported as ringing; null when idle.
     */
    private var ringingKey: String? = null
    /**
     * Uses the elapsedRealtime clock, so wall-clock changes do not affect the staleness check.
     */
    private var ringingStartedAtMs = 0L
    /**
     * A value of 0 disables the when comparison in handleCall.
     */
    private var ringingWhen = 0L
    private var watchingAudioMode = false
    /**
     * Typed Any so the field can exist on API levels without OnModeChangedListener; it is only
     * assigned on S and above.
     */
    private var modeChangedListener: Any? = null
    private var modePollRunnable: Runnable? = null
    private var modeTimeoutRunnable: Runnable? = null

    /**
     * A missing service or an exception yields MODE_NORMAL, which callers read as "not ringing",
     * so a failure ends ringing rather than prolonging it.
     */
    private fun currentAudioMode(): Int =
        try {
            (getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.mode
                ?: AudioManager.MODE_NORMAL
        } catch (_: Exception) {
            AudioManager.MODE_NORMAL
        }

    /**
     * Can run when no watch is active; every field is reset so a later start begins fresh.
     */
    private fun stopAudioModeWatch() {
        // Cleared first so a poll or listener callback that is already queued returns without
        // acting.
        watchingAudioMode = false
        modePollRunnable?.let { mainHandler.removeCallbacks(it) }
        modePollRunnable = null
        modeTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        modeTimeoutRunnable = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (modeChangedListener as? AudioManager.OnModeChangedListener)?.let { listener ->
                try {
                    (getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.removeOnModeChangedListener(listener)
                } catch (_: Exception) {
                }
            }
        }
        modeChangedListener = null
    }

    private fun clearRingingState() {
        stopAudioModeWatch()
        ringingKey = null
        ringingStartedAtMs = 0L
        ringingWhen = 0L
    }

    private fun finishRinging(reason: String) {
        // The guard makes overlapping end signals (removal, listener, timeout, non-incoming
        // update) report "ended" at most once.
        if (ringingKey == null && !watchingAudioMode) return
        NativeLog.d(TAG, "call ended ($reason)")
        // State is cleared before the callback, so a call posted from within onCall starts from
        // the idle state.
        clearRingingState()
        onCall?.invoke("ended", "")
    }

    /**
     * Keeps the call ringing while the audio mode stays MODE_RINGTONE and ends it
     * once the mode changes or after RINGING_STALE_MS. Uses a mode-changed listener
     * where available, otherwise polls the audio mode.
     */
    private fun startAudioModeWatch() {
        // A second removal while watching does not restart the timeout.
        if (watchingAudioMode) return
        watchingAudioMode = true
        // The timeout is measured from the start of the watch, not from the start of ringing.
        modeTimeoutRunnable = Runnable {
            finishRinging("audio mode watch timeout")
        }.also {
            mainHandler.postDelayed(it, RINGING_STALE_MS)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            if (audioManager != null) {
                val listener = AudioManager.OnModeChangedListener { newMode ->
                    if (!watchingAudioMode) return@OnModeChangedListener
                    // Any mode other than MODE_RINGTONE ends ringing.
                    if (newMode != AudioManager.MODE_RINGTONE) {
                        finishRinging("audio mode=$newMode")
                    }
                }
                modeChangedListener = listener
                try {
                    audioManager.addOnModeChangedListener(mainExecutor, listener)
                    // The mode is read after registration, so a change that happened before the
                    // listener existed is still caught.
                    val mode = audioManager.mode
                    if (mode != AudioManager.MODE_RINGTONE) {
                        finishRinging("audio mode=$mode")
                    }
                    // On the listener path, the poll below is never scheduled.
                    return
                } catch (_: Exception) {
                    // If registration throws, control falls through to polling.
                    modeChangedListener = null
                }
            }
        }

        val poll = object : Runnable {
            override fun run() {
                if (!watchingAudioMode) return
                val mode = currentAudioMode()
                if (mode != AudioManager.MODE_RINGTONE) {
                    finishRinging("audio mode poll=$mode")
                    return
                }
                // Reposts itself until the watch flag is cleared or the mode leaves MODE_RINGTONE.
                mainHandler.postDelayed(this, AUDIO_MODE_POLL_MS)
            }
        }
        modePollRunnable = poll
        mainHandler.postDelayed(poll, AUDIO_MODE_POLL_MS)
    }

    private fun handleCall(sbn: StatusBarNotification) {
        val n = sbn.notification ?: return
        val extras = n.extras
        // 0 means no call type was supplied.
        val callType = extras?.getInt(Notification.EXTRA_CALL_TYPE, 0) ?: 0
        val isRinging = when {
            callType != 0 -> callType == Notification.CallStyle.CALL_TYPE_INCOMING
            // Without a call type, a full-screen intent marks an incoming call.
            else -> n.fullScreenIntent != null
        }
        NativeLog.d(TAG, "call notification pkg=${sbn.packageName} callType=$callType ongoing=${sbn.isOngoing} fullScreen=${n.fullScreenIntent != null} incoming=$isRinging")

        if (!isRinging) {
            // A non-incoming update of the ringing key, for example after the call type changes,
            // ends ringing; other keys are ignored.
            if (sbn.key == ringingKey) finishRinging("callType=$callType")
            return
        }

        val nowElapsed = SystemClock.elapsedRealtime()
        val postedWhen = n.`when`
        // For example, the same key reposted 30 s later with the same when is ignored, while one
        // reposted 95 s later replaces the ringing state.
        if (ringingKey == sbn.key) {
            val elapsedMs = nowElapsed - ringingStartedAtMs
            val newCallByWhen = postedWhen > 0L &&
                ringingWhen > 0L &&
                abs(postedWhen - ringingWhen) >= NEW_CALL_WHEN_DELTA_MS
            val staleRinging = elapsedMs >= RINGING_STALE_MS || newCallByWhen
            if (!staleRinging) {
                NativeLog.d(TAG, "call notification ignored: already ringing (elapsedMs=$elapsedMs)")
                return
            }
            NativeLog.d(TAG, "call notification replacing stale ringing key (elapsedMs=$elapsedMs differentWhen=$newCallByWhen)")
        }
        // Stops a watch left from the previous ring so its timeout cannot end this one.
        stopAudioModeWatch()
        ringingKey = sbn.key
        ringingStartedAtMs = nowElapsed
        ringingWhen = postedWhen

        // The engine is only started when no call callback is set; the ringing report below still
        // depends on onCall being non-null afterwards.
        if (onCall == null) {
            AppEngine.ensureStarted(applicationContext, "incoming call")
        }
        val title = extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        val text = extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()
        // The title is preferred; the text is used when the title is blank.
        onCall?.invoke("ringing", title.ifBlank { text })
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        // Drops any ringing state from before the connect without reporting "ended".
        clearRingingState()
        AppEngine.ensureStarted(applicationContext, "notification listener connected")
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        clearRingingState()
    }

    override fun onDestroy() {
        clearRingingState()
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn == null) return

        if (sbn.notification?.category == Notification.CATEGORY_CALL) {
            handleCall(sbn)
            return
        }

        // Ongoing notifications that are not calls are never forwarded.
        if (sbn.isOngoing) return
        val pkg = sbn.packageName ?: return
        // The app's own notifications are not echoed back.
        if (pkg == "com.teltatia.teltatia") return
        // Group summary rows are skipped; their child notifications are forwarded.
        if (((sbn.notification?.flags ?: 0) and Notification.FLAG_GROUP_SUMMARY) != 0) {
            NativeLog.d(TAG, "skipped: group summary pkg=$pkg")
            return
        }
        val extras = sbn.notification?.extras ?: return
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
        // Big text is used only when EXTRA_TEXT is absent, not when it is blank.
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
            ?: extras.getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString()
            ?: ""
        if (title.isBlank() && text.isBlank()) {
            NativeLog.d(TAG, "skipped: empty title and text pkg=$pkg")
            return
        }

        // Falls back to the package name when the package cannot be found.
        val appName = try {
            val info = packageManager.getApplicationInfo(pkg, 0)
            packageManager.getApplicationLabel(info).toString()
        } catch (_: PackageManager.NameNotFoundException) {
            pkg
        }

        onNotification?.invoke(pkg, appName, title, text)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        // A null notification never matches.
        val matchedRinging = sbn != null && sbn.key == ringingKey
        val isCall = sbn?.notification?.category == Notification.CATEGORY_CALL
        if (isCall) {
            NativeLog.d(TAG, "call notification removed pkg=${sbn?.packageName} matched=$matchedRinging audioMode=${currentAudioMode()}")
        }
        if (!matchedRinging) return

        // While the audio mode still reports ringing, the end is deferred to the watch instead of
        // being reported now.
        if (currentAudioMode() == AudioManager.MODE_RINGTONE) {
            NativeLog.d(TAG, "call still ringing (MODE_RINGTONE): deferring ended")
            startAudioModeWatch()
        } else {
            finishRinging("notification removed")
        }
    }
}
