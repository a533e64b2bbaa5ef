/*
 * Keeps the player service's notification in step with its state. start() arms it, updateMetadata
 * gives it the item to describe, and each updatePlaybackState either shows the notification
 * through startForeground or stops the foreground and removes it. The notification only shows
 * after start() has been called and an item has been set.
 */
package com.sytario.android.lang.ebbc.player;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.sytario.android.lang.download.R;
import com.sytario.android.lang.ebbc.data.PlayItem;
import com.sytario.android.lang.ebbc.data.PlaybackState;

/**
 * The notification of the item the service plays. While it plays or is paused the service runs in
 * the foreground with it; any other state takes it down.
 */
public class AudioBookNotificationManagerv2 {

    private static final int NOTIFICATION_ID = 412;

    private final AudioBookPlayerServicev2 service;
    private PlayItem item;
    /**
     * This flag is cleared whenever a state other than playing or paused arrives. After a stop,
     * start() must be called again before the notification can return.
     */
    private boolean started;

    public AudioBookNotificationManagerv2(AudioBookPlayerServicev2 service) {
        this.service = service;
    }

    public void start() {
        started = true;
    }

    public void updateMetadata(PlayItem item) {
        // Storing the item does not redraw the notification; the new title appears with the next
        // state update.
        this.item = item;
    }

    public void updatePlaybackState(PlaybackState state) {
        int code = state.getState();
        if (started && item != null
                && (code == PlaybackStateCompat.STATE_PLAYING || code == PlaybackStateCompat.STATE_PAUSED)) {
            // Calling startForeground again with the same id replaces the notification shown, so
            // every playing or paused update refreshes it.
            service.startForeground(NOTIFICATION_ID, build(code == PlaybackStateCompat.STATE_PLAYING));
        } else {
            started = false;
            service.stopForeground(true);
        }
    }

    private Notification build(boolean playing) {
        // The notification is ongoing only while playing, so while paused the user can swipe it
        // away.
        return new NotificationCompat.Builder(service)
                .setContentTitle(item.getSongTitle())
                .setContentText(item.getAlbumTitle())
                .setSmallIcon(playing ? R.drawable.ic_play_white : R.drawable.ic_pause_white)
                .setOngoing(playing)
                .build();
    }
}
