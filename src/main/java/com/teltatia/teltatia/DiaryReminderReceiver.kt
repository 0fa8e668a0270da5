/*
 * Keeps a daily diary reminder going with a single one-shot alarm. schedule stores the settings in
 * a private preferences file and arms the alarm. Each time the alarm fires, onReceive arms the
 * next day's slot first and only then decides whether to post the notification. A last-filled day
 * equal to today, a missing notification permission or a blank title each suppress the
 * notification. cancel clears the enabled flag and removes the alarm, and rescheduleIfEnabled
 * stops rearming once that flag is off.
 */
package com.teltatia.teltatia

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import java.util.Calendar
import java.util.Locale

/**
 * Ежедневное напоминание о дневнике: однократный будильник, который при каждом
 * срабатывании перепланирует себя на следующий день. Уведомление не показывается,
 * если дневник уже заполнен сегодня.
 */
class DiaryReminderReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "UrsDiaryReminder"
        private const val PREFS_NAME = "teltatia_diary_reminder"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_MINUTE = "minute"
        private const val KEY_TITLE = "title"
        private const val KEY_BODY = "body"
        private const val KEY_CHANNEL_NAME = "channel_name"
        private const val KEY_LAST_FILLED_DAY = "last_filled_day"
        private const val CHANNEL_ID = "diary_reminders"
        /**
         * Used as the request code of both the alarm broadcast and the tap intent, and as the
         * notification id, so a new reminder replaces the previous one in the shade.
         */
        private const val NOTIFICATION_ID = 10048
        private const val ACTION_REMIND = "com.teltatia.teltatia.DIARY_REMINDER"

        private fun prefs(ctx: Context): SharedPreferences =
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        private fun pendingIntent(ctx: Context): PendingIntent {
            // Every call builds an equal intent with the same request code, so a later schedule
            // replaces the pending alarm instead of adding a second one, and cancel matches that
            // same alarm.
            val intent = Intent(ctx, DiaryReminderReceiver::class.java).setAction(ACTION_REMIND)
            return PendingIntent.getBroadcast(
                ctx,
                NOTIFICATION_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        /**
         * Возвращает следующее срабатывание строго после "сейчас" в формате
         * epoch millis. Если сегодняшний слот уже прошёл или совпал с "сейчас",
         * планируем на завтра (не дёргаем немедленно — только по будущему).
         */
        private fun computeNextTriggerMillis(minuteOfDay: Int): Long {
            // Out-of-range minutes are clamped to 0..1439: 1290 gives 21:30, 2000 becomes 1439
            // (23:59) and -5 becomes 0 (00:00).
            val clamped = minuteOfDay.coerceIn(0, 23 * 60 + 59)
            val now = System.currentTimeMillis()
            val cal = Calendar.getInstance().apply {
                timeInMillis = now
                set(Calendar.HOUR_OF_DAY, clamped / 60)
                set(Calendar.MINUTE, clamped % 60)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Example: with slot 21:30 and now 21:45, today's slot has passed and the alarm moves
            // to 21:30 tomorrow; at exactly 21:30:00.000 it also moves, because the test is <=.
            if (cal.timeInMillis <= now) {
                cal.add(Calendar.DAY_OF_YEAR, 1)
            }
            return cal.timeInMillis
        }

        /** "YYYY-MM-DD" на локальном времени устройства. */
        private fun todayLocalString(): String {
            val now = Calendar.getInstance()
            // Locale.US keeps ASCII digits, and zero padding gives fixed-width fields, which the
            // day comparisons in markFilledDay and onReceive rely on.
            return String.format(
                Locale.US, "%04d-%02d-%02d",
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
            )
        }

        private fun hasNotificationPermission(ctx: Context): Boolean {
            // On API 33 and above the runtime POST_NOTIFICATIONS grant is checked first; on every
            // version the user may still have turned the app's notifications off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return nm.areNotificationsEnabled()
        }

        /**
         * Сохраняет параметры и ставит однократный будильник на ближайший
         * слот [minute] (минута суток).
         */
        fun schedule(
            ctx: Context,
            minute: Int,
            title: String,
            body: String,
            channelName: String,
            lastFilledDay: String,
        ) {
            val appCtx = ctx.applicationContext
            val clamped = minute.coerceIn(0, 23 * 60 + 59)
            prefs(appCtx).edit()
                .putBoolean(KEY_ENABLED, true)
                .putInt(KEY_MINUTE, clamped)
                .putString(KEY_TITLE, title)
                .putString(KEY_BODY, body)
                .putString(KEY_CHANNEL_NAME, channelName)
                .putString(KEY_LAST_FILLED_DAY, lastFilledDay)
                .apply()
            // setAndAllowWhileIdle fires only once and may run while the device is idle, so the
            // following day depends on onReceive calling rescheduleIfEnabled.
            val trigger = computeNextTriggerMillis(clamped)
            val alarmManager = appCtx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                trigger,
                pendingIntent(appCtx),
            )
        }

        /**
         * Отменяет будильник и снимает флаг.
         */
        fun cancel(ctx: Context) {
            val appCtx = ctx.applicationContext
            // The flag is cleared before the alarm is cancelled, so a fire that is already being
            // delivered stops at the enabled check in onReceive without rearming.
            prefs(appCtx).edit().putBoolean(KEY_ENABLED, false).apply()
            val alarmManager = appCtx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent(appCtx))
        }

        /**
         * Запоминает день заполнения дневника. Свежесть определяется
         * лексикографическим сравнением YYYY-MM-DD — отвергаем только строго
         * более старый день.
         */
        fun markFilledDay(ctx: Context, day: String) {
            if (day.isBlank()) return
            val appCtx = ctx.applicationContext
            val sp = prefs(appCtx)
            val prev = sp.getString(KEY_LAST_FILLED_DAY, "") ?: ""
            // A blank day is ignored, an empty stored value accepts any day, and an equal day is
            // rewritten, so only a strictly earlier YYYY-MM-DD is rejected; string order matches
            // date order only because the fields are fixed-width.
            if (prev.isEmpty() || day >= prev) {
                sp.edit().putString(KEY_LAST_FILLED_DAY, day).apply()
            }
        }

        /**
         * Тихо перепланирует уже включённое напоминание на следующий слот. Зовётся
         * и самим обработчиком срабатывания — так цепочка ежедневных повторов
         * не обрывается.
         */
        fun rescheduleIfEnabled(ctx: Context) {
            val appCtx = ctx.applicationContext
            val sp = prefs(appCtx)
            if (!sp.getBoolean(KEY_ENABLED, false)) return
            val minute = sp.getInt(KEY_MINUTE, -1)
            // Nothing is armed when no minute was ever stored, since the default read is -1.
            if (minute < 0) return
            val trigger = computeNextTriggerMillis(minute)
            val alarmManager = appCtx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pendingIntent(appCtx))
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val appCtx = context.applicationContext
        // init до любых записей в лог, иначе они не попадут в файл.
        NativeLog.init(appCtx)
        val sp = prefs(appCtx)

        if (!sp.getBoolean(KEY_ENABLED, false)) {
            // Напоминание выключено — ничего не делаем и не перепланируем.
            return
        }

        // Цепочка ежедневных повторов: следующий слот ставится до любых проверок,
        // чтобы пропущенный показ не оборвал цепочку.
        rescheduleIfEnabled(appCtx)

        val today = todayLocalString()
        val lastFilled = sp.getString(KEY_LAST_FILLED_DAY, "") ?: ""
        // Exact equality is required, so the day passed in from outside must use the same
        // YYYY-MM-DD format as todayLocalString.
        if (lastFilled == today) {
            // Уже заполнен сегодня — молчим, следующий слот уже стоит (выше).
            NativeLog.i(TAG, "skipped: diary already filled today")
            return
        }

        if (!hasNotificationPermission(appCtx)) {
            NativeLog.i(TAG, "skipped: no notification permission")
            return
        }

        // With a blank or missing title the receiver returns silently; the next slot is already
        // armed above.
        val title = sp.getString(KEY_TITLE, "")?.takeIf { it.isNotBlank() }
            ?: return
        val body = sp.getString(KEY_BODY, "") ?: ""
        val channelName = sp.getString(KEY_CHANNEL_NAME, "")?.takeIf { it.isNotBlank() }
            ?: "diary_reminders"

        val nm = appCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        // Creating the channel on every fire is harmless when it already exists, and it can
        // refresh the channel's name from the stored value.
        nm.createNotificationChannel(channel)

        // Falls back to an explicit MainActivity intent when the package has no launch entry;
        // NEW_TASK is needed to start an activity from a receiver, and CLEAR_TOP clears activities
        // above an existing instance.
        val launchIntent = appCtx.packageManager.getLaunchIntentForPackage(appCtx.packageName)
            ?: Intent(appCtx, MainActivity::class.java)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val contentIntent = PendingIntent.getActivity(
            appCtx,
            NOTIFICATION_ID,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = Notification.Builder(appCtx, CHANNEL_ID)
            .setSmallIcon(appCtx.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setCategory(Notification.CATEGORY_REMINDER)
            .setContentIntent(contentIntent)
            .build()

        // The fixed id replaces any earlier reminder still shown, and setAutoCancel removes it
        // once tapped.
        nm.notify(NOTIFICATION_ID, notification)
        NativeLog.i(TAG, "notification shown")
    }
}
