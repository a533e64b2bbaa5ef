package com.sytario.android.lang.ebbc.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.sytario.android.lang.ebbc.utils.LogUtils;

/**
 * Receiver that listens for the Intent ACTION_AUDIO_BECOMING_NOISY, which signals that the
 * audio is about to become 'noisy' due to a change in audio outputs. We pause the playback
 * in this case, to avoid playing loud audio from the speakers.
 */
class BecomingNoisyReceiver extends BroadcastReceiver {
    final LocalPlayback playback;

    BecomingNoisyReceiver(LocalPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            LogUtils.debug(LocalPlayback.logTag, "Headphones disconnected.");
            if (playback.isPlaying()) {
                Intent i = new Intent(context, AudioBookPlayerServicev2.class);
                i.setAction("com.sytario.android.eaudio.ACTION_CMD");
                i.putExtra("CMD_NAME", "CMD_PAUSE");
                playback.service.startService(i);
            }
        }
    }
}
