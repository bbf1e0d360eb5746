package com.bramelix.app.mobile.v3.runnable

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bramelix.app.mobile.v3.util.Constant

/**
 * Polls the downloader every 3 seconds and mirrors its progress in a notification until the
 * download ends or stop() is called.
 */
class DownloadStatusRunnable : Runnable {

    @Volatile var isTerminate: Boolean = false;
    var notificationManager: NotificationManager;
    var notificationBuilder: NotificationCompat.Builder;
    var context: Context;

    var progress: Int = 0;
    // The download this notification follows, even after the screens let go of it.
    var downloader = Constant.mangaDownloaderRunnable;

    constructor(notificationManager: NotificationManager, notificationBuilder: NotificationCompat.Builder, context: Context) {
        this.notificationBuilder = notificationBuilder;
        this.notificationManager = notificationManager;
        this.context = context;
    }

    /**
     * The flag is checked once per loop pass, so run can continue for up to one 3-second sleep
     * after this call.
     */
    public fun stop() {
        this.isTerminate = true;
        notificationManager.cancel(Constant.NOTIFICATION_ID);
    }

    fun updateNotification() {
        val runnable = downloader;
        if (runnable != null) {
            progress = runnable.progress;
            notificationBuilder.setContentText(runnable.message);
        }

        notificationManager.notify(Constant.NOTIFICATION_ID, notificationBuilder.build());
        // Max is 100, so progress is read as a percentage; 45 shows the bar 45% full.
        notificationBuilder.setProgress(100, progress, false);
        NotificationManagerCompat.from(context).notify(Constant.NOTIFICATION_ID, notificationBuilder.build());
    }

    override fun run() {
        // Without notification permission the loop is skipped; the completed update below is
        // posted unless stop() was called, and it stays shown.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

            // progress is the current chapter's share, so the download's own stage tells the end.
            while ((downloader?.stage != Constant.RUNNABLE_STAGE_STOPPED) && !isTerminate) {
                updateNotification()
                Thread.sleep(3000);
            }
        }

        if (!isTerminate) {
            notificationBuilder
                .setContentText("Download Completed!")
                .setProgress(0,0,false)
                .setOngoing(false);
            notificationManager.notify(Constant.NOTIFICATION_ID, notificationBuilder.build());
        }
    }


}
