/*
 * Shows and removes the status bar notification for a PostDownloadService. The start and finished
 * notifications share id 11320, so the finished one replaces the start one rather than adding a
 * second. The start notification opens PostDownloadControlActivity and the finished one opens
 * MainActivity; both close when tapped. notificationShown records whether the start notification
 * is up, so cancelNotification acts only after showStartNotification.
 */
package com.sytario.android.lang.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sytario.android.lang.ebbc.utils.LogUtils;

public class DownloadNotifier {
    private static final String TAG = LogUtils.tagFor(DownloadNotifier.class);
    private final NotificationManager notificationManager;
    /**
     * Set only by showStartNotification and cleared by cancelNotification;
     * showFinishedNotification leaves it unchanged.
     */
    private boolean notificationShown = false;
    private final PostDownloadService service;

    public DownloadNotifier(PostDownloadService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app is showing before the service posts its own.
        this.notificationManager.cancelAll();
    }

    public void cancelNotification() {
        if (this.notificationShown) {
            this.notificationShown = false;
            try {
                // A failure to cancel is ignored, so stopForeground below still runs.
                this.notificationManager.cancel(11320);
            } catch (IllegalArgumentException e) {
            }
            // Passing true also removes the notification tied to the service's foreground state.
            this.service.stopForeground(true);
        }
    }

    public void showStartNotification() {
        LogUtils.debug(TAG, "notifyStartDownload ");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.service);
        notificationBuilder.setContentTitle("Downloading learning materials").setContentText("show progress").setSmallIcon(R.drawable.ic_download_white);
        Intent i = new Intent(this.service.getApplicationContext(), PostDownloadControlActivity.class);
        // CLEAR_TOP brings an existing instance of the activity forward and closes the activities
        // above it, instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this.service.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        this.notificationManager.notify(11320, notification);
        this.notificationShown = true;
    }

    public void showFinishedNotification() {
        LogUtils.debug(TAG, "notifyFinishedDownload ");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.service);
        notificationBuilder.setContentTitle("Finished learning materials").setContentText("show progress").setSmallIcon(R.drawable.ic_download_white);
        Intent i = new Intent(this.service.getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this.service.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        this.notificationManager.notify(11320, notification);
    }
}
