/*
 * Stops the player service when a delayed message arrives, unless playback is active. The service
 * posts one 30 seconds after a pause, a stop or a start command, and removes pending ones on play.
 * The handler then calls stopSelf and clears serviceStarted, so the next play starts the service
 * again.
 */
package com.sytario.android.lang.ebbc.player;

import android.os.Handler;
import android.os.Message;

import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * A simple handler that stops the service if playback is not active (playing)
 */
class DelayedStopHandler extends Handler {
    /**
     * The weak reference lets the service be collected while a message is still pending.
     */
    private final WeakReference<AudioBookPlayerServicev2> serviceRef;

    DelayedStopHandler(AudioBookPlayerServicev2 service) {
        this.serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        AudioBookPlayerServicev2 service = serviceRef.get();
        if (service != null && service.playback != null) {
            if (service.playback.isPlaying()) {
                LogUtils.debug(AudioBookPlayerServicev2.TAG,
                        "Ignoring delayed stop since the media player is in use.");
                return;
            }
            LogUtils.debug(AudioBookPlayerServicev2.TAG, "Stopping service with delay handler.");
            service.stopSelf();
            service.serviceStarted = false;
        }
    }
}
