/*
 * Runs as a started foreground service. Each start registers a silent notification channel, posts
 * an ongoing notification titled with the app's label, and moves the service to the foreground
 * with it. Nothing can bind to it, so it ends only through a stop request or the death of its
 * process.
 */
package com.dalterio.float_voice.service

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.graphics.ApiModelOutline0
import elnoro.ikun.chicken.R

/**
 * Keeps the app's process alive while the floats are up by running in the foreground with an
 * ongoing notification. Started by openProtectService, stopped by closeProtectService and by the
 * close button of ColumnView.
 */
class KeepAliveService : Service() {
    companion object {
        /**
         * The channel id and the notification id stay fixed, so every start reuses the same
         * channel and replaces the same notification instead of adding another.
         */
        private const val CHANNEL_ID = "float_voice_keep_alive"
        private const val CHANNEL_NAME = "悬浮窗保活"
        private const val NOTIFICATION_ID = 1001
    }

    /**
     * Returning null refuses every bind request.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Registering a channel that already exists only updates its name, so this is safe on
        // every start. IMPORTANCE_LOW keeps the notification silent.
        val channel = ApiModelOutline0.newNotificationChannel(
            CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW
        )
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.nomal_float)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setContentText("悬浮窗正在运行")
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // Asks the system to restart the service if it kills the process.
        return START_STICKY
    }
}
