/*
 * Plays or toggles the activity's post through the bound player service. If the service's current
 * item has this post's media id, it pauses or resumes from the last known playback state;
 * otherwise it starts this post. Clicks do nothing while the service is unbound.
 */
package com.sytario.android.lang.download;

import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;

import com.sytario.android.lang.ebbc.data.PlayItem;

class PlayButtonClickListener implements View.OnClickListener {
    final PostActivity activity;

    PlayButtonClickListener(PostActivity postActivity) {
        activity = postActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.bound && activity.playerService != null) {
            PlayItem playItem = activity.playerService.getCurrentItem();
            // TextUtils.equals also counts two null media ids as a match.
            if (playItem != null
                    && TextUtils.equals(playItem.getMediaId(), activity.post.getMediaId())) {
                // No playback state is known yet, so updatePlayer is called instead of toggling.
                if (activity.playbackState == null) {
                    activity.updatePlayer();
                } else {
                    // Playing pauses, and paused or stopped resumes. Any other state leaves
                    // playback unchanged.
                    if (activity.playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) //pause
                        activity.playerService.pause();
                    if (activity.playbackState.getState() == PlaybackStateCompat.STATE_PAUSED
                            || activity.playbackState.getState() == PlaybackStateCompat.STATE_STOPPED) //resume
                        activity.playerService.play();
                }
            } else {
                activity.playerService.playPost(activity.post);
            }
        }
    }
}
