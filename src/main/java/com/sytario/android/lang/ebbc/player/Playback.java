package com.sytario.android.lang.ebbc.player;

import com.sytario.android.lang.ebbc.data.PlayItem;

/**
 * Player driven by the service. States are integer codes: 0 none, 1 stopped, 2 paused, 3 playing,
 * 6 buffering, and 7 error, which the service sets itself. Positions are in milliseconds.
 */
public interface Playback {

        /**
         * Start/setup the playback.
         */
        void start();

        /**
         * Overwrites the state code without notifying the callback.
         */
        void setState(int state);

        /**
         * Play the item
         *
         * @param item to play
         */
        void play(PlayItem item);

        /**
         * @param callback to be called
         */
        void setCallback(PlaybackCallback callback);

        /**
         * Stop the playback. All resources can be de-allocated by implementations here.
         *
         * @param notifyListeners if true and a callback has been set by setCallback,
         *                        callback.onPlaybackStatusChanged will be called after changing
         *                        the state.
         */
        void stop(boolean notifyListeners);

        /**
         * Get the current {@link android.media.session.PlaybackState#getState()}
         */
        int getState();

        /**
         * Set the latest playback position.
         * <p/> The units of position are a millisecond.  The value should always be between 0 and
         * the duration (or 0 if the duration is unknown) of the item provided via
         * {@link #play}
         *
         * @param position duration
         */
        void seekTo(int position);

        /**
         * @return boolean indicating whether the player can do seeks.
         */
        boolean isSeekable();

        /**
         * @return true if currently playing an item or about to play one
         */
        boolean isPlaying();

        /**
         * @return the current stream position
         */
        int getCurrentStreamPosition();

        /**
         * Pause the playback.
         */
        void pause();

        /**
         * @return the current media Id being processed (Playing, Paused or Stopped)
         */
        String getCurrentMediaId();

        /**
         * @return the time duration (playlength) of the current playing media item
         */
        long getDuration();

    }
