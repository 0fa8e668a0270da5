/*
 * Keeps the shared engine alive while no window exists. onCreate raises running and obtains the
 * engine through AppEngine, onStartCommand posts an ongoing notification and asks to be restarted,
 * and onDestroy lowers the flag. AppEngine.ensureStarted reads running to decide whether to start
 * this service.
 */
package com.teltatia.teltatia

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Keeps the shared engine running while the app has no window. */
class BackgroundSyncService : Service() {

    companion object {
        private const val CHANNEL_ID = "background_sync"
        private const val NOTIFICATION_ID = 10047

        /**
         * Volatile because it is written here and read from other threads; the private setter
         * leaves this class as its only writer.
         */
        @Volatile
        var running = false
            private set
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        AppEngine.get(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Background sync", NotificationManager.IMPORTANCE_LOW),
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle("Teltatia")
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // START_STICKY has the system restart the service after a kill, which brings the engine
        // back through onCreate.
        return START_STICKY
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
