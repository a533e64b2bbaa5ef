package com.sytario.android.lang.ebbc.player;

/**
 * Implemented by the service. onPlaybackError makes it publish state 7, and onTrackComplete may
 * stop it at the end of the queue.
 */
public interface PlaybackCallback {
    /**
     * Called to advertise state changes in the Playback.
     *
     * @param state one of the {@link android.media.session.PlaybackState} states.
     */
    void onPlaybackStatusChanged(int state);

    /**
     * @param error to be added to the playbackState
     */
    void onPlaybackError(String error);

    /**
     * @param mediaId being currently played
     */
    void onMetadataChanged(String mediaId);

    /**
     * Invoked when playback of a media source has completely finished.
     */
    void onTrackComplete();
}
