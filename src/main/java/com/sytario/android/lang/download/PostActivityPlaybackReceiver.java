/*
 * Receives playback-state broadcasts and forwards them to the owning PostActivity. Each broadcast
 * carries a media id and a JSON state. Only a state for the post the activity is showing is parsed
 * and passed to updatePlaybackState.
 */
package com.sytario.android.lang.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sytario.android.lang.ebbc.data.PlaybackState;
import com.sytario.android.lang.ebbc.utils.LogUtils;

class PostActivityPlaybackReceiver extends BroadcastReceiver  {
    final PostActivity activity;

    PostActivityPlaybackReceiver(final PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        final String mediaId =
                intent.getStringExtra(
                        "broadcast_book_id");
        final String extra =
                intent.getStringExtra(
                        "broad_cast_playback_state");

        LogUtils.debug(PostActivity.TAG,"onReceiver mMessagePlaybackReceiver ",mediaId," - ",extra);
        // TextUtils.equals accepts null on either side, so broadcasts for other media stop here. A
        // state that fails to parse (null) is ignored.
        if (TextUtils.equals(mediaId,activity.post.getMediaId())) {
            final PlaybackState playbackState = PlaybackState.fromJson(extra);
            if (playbackState != null) {
                activity.updatePlaybackState(playbackState);
            }
        }
    }
}
