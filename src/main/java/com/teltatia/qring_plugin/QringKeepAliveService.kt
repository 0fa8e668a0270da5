/*
 * Runs a foreground service whose ongoing, low-importance notification keeps the process alive
 * while the ring link is up. Callers start it with the intent from startIntent and end it with
 * stopIntent, which adds the stop action. Each plain start re-creates the channel and re-posts the
 * same notification id, so repeated starts replace the notification instead of adding more.
 */
package com.teltatia.qring_plugin

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** Keeps the process in the foreground while the ring is connected, so the link survives in the background. */
class QringKeepAliveService : Service() {

    companion object {
        private const val CHANNEL_ID = "qring_keep_alive"
        private const val NOTIFICATION_ID = 10049
        private const val ACTION_STOP = "com.teltatia.qring_plugin.KEEP_ALIVE_STOP"

        fun startIntent(context: Context): Intent = Intent(context, QringKeepAliveService::class.java)

        fun stopIntent(context: Context): Intent = startIntent(context).setAction(ACTION_STOP)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stop action is checked first, so a stop intent never posts the notification;
        // START_NOT_STICKY keeps the system from recreating a service that stopped itself.
        if (intent?.action == ACTION_STOP) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        val nm = getSystemService(NotificationManager::class.java)!!
        // Creating a channel whose id already exists is harmless, so this can run on every start.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Ring connection", NotificationManager.IMPORTANCE_LOW),
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle("Ring connected")
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // If the process is killed, START_STICKY has the service restarted with a null intent, and
        // that intent takes this foreground path because its action is not the stop action.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
