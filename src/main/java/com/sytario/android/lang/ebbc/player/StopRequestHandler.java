/*
 * Handler that runs the service's handleStopRequest with no error for any message it gets. It
 * holds the service weakly and skips the call once the service or its playback is gone.
 */
package com.sytario.android.lang.ebbc.player;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class StopRequestHandler extends Handler {
    private final WeakReference<AudioBookPlayerServicev2> serviceRef;

    StopRequestHandler(AudioBookPlayerServicev2 service) {
        serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        AudioBookPlayerServicev2 service = serviceRef.get();
        if (service != null && service.playback != null) {
            service.handleStopRequest(null);
        }
    }
}
