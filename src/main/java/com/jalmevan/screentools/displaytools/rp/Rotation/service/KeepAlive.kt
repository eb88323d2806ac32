/*
 * Keeps a foreground notification up while rotation is on and feeds the orientation overlay the
 * app that is in front. ensureResident starts or stops the service from Settings.enabled. Each
 * start posts a self-repeating poll on the main looper. The poll reads the last five seconds of
 * usage events and passes the newest foreground package to OrientationHelper. A poll that finds no
 * foreground event passes nothing, so the previous package stays in force. Tapping the
 * notification opens RotationActivity.
 */
package com.jalmevan.screentools.displaytools.rp.Rotation.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.jalmevan.screentools.displaytools.rp.R
import com.jalmevan.screentools.displaytools.rp.Rotation.control.OrientationHelper
import com.jalmevan.screentools.displaytools.rp.Rotation.settings.Settings
import com.jalmevan.screentools.displaytools.rp.Rotation.view.RotationActivity

/**
 * Foreground service that runs while the rotation tool is on, and every second tells
 * OrientationHelper which package usage stats last saw come to the foreground.
 */
class KeepAlive : Service() {

    /**
     * Posting to the main looper runs every poll on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val poll = object : Runnable {
        override fun run() {
            // A null result leaves the last package in place. For example, an app that has stayed
            // in front for more than five seconds produces no new event but keeps its orientation.
            lastForegroundPackage()?.let { OrientationHelper.setForegroundPackage(it) }
            // Reposting after each run repeats the poll every POLL_MS until removeCallbacks stops
            // it. The delay counts from the end of each run.
            handler.postDelayed(this, POLL_MS)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // it on every start is fine.
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Screen rotation", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_small_icon)
            .setContentTitle("Screen rotation is on")
            .setContentIntent(PendingIntent.getActivity(this, 0, Intent(this, RotationActivity::class.java), PendingIntent.FLAG_IMMUTABLE))
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From API 34, startForeground must be given a service type, and the platform requires
            // that type to be declared for the service.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Removing the poll first keeps repeated start commands from running two poll chains at
        // once.
        handler.removeCallbacks(poll)
        handler.post(poll)
        // START_STICKY asks the system to recreate the service after killing it, passing a null
        // intent, which onStartCommand accepts.
        return START_STICKY
    }

    override fun onDestroy() {
        // Without this the handler would keep reposting the poll after the service is gone.
        handler.removeCallbacks(poll)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun lastForegroundPackage(): String? {
        val now = System.currentTimeMillis()
        val events = (getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
            .queryEvents(now - WINDOW_MS, now)
        // One Event object is reused, and each getNextEvent call overwrites it.
        val event = UsageEvents.Event()
        var last: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // MOVE_TO_FOREGROUND has the same value as ACTIVITY_RESUMED (API 29).
            @Suppress("DEPRECATION")
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) last = event.packageName
        }
        return last
    }

    companion object {
        const val CHANNEL_ID = "rotation_keep_alive"
        const val NOTIFICATION_ID = 4101
        private const val POLL_MS = 1000L
        private const val WINDOW_MS = 5000L

        /** Starts the service when the stored state is on, stops it when off. */
        fun ensureResident(context: Context) {
            // On API 26 and later, startForegroundService obliges the service to call
            // startForeground soon, and onStartCommand does this before anything else. stopService
            // on a service that is not running does nothing.
            val intent = Intent(context, KeepAlive::class.java)
            // Android 12+ refuses a foreground start from the background; the next start retries.
            if (Settings.enabled) runCatching { ContextCompat.startForegroundService(context, intent) }
            else context.stopService(intent)
        }
    }
}
