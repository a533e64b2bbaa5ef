/*
 * Runs a bound Android service that keeps a queue of play items, drives a Playback through play,
 * pause, seek and skip, and republishes every change. Clients reach it through LocalBinder, and
 * playPost replaces the queue with one item and starts it. Playback reports back through the
 * PlaybackCallback methods, which lead into updatePlaybackState. That method builds a
 * PlaybackState, starts and updates the notification and sends a local broadcast. The service
 * starts itself on the first play and posts a 30-second delayed stop after a pause, a stop or any
 * start command; DelayedStopHandler ignores that stop while playback is active.
 */
package com.sytario.android.lang.ebbc.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.sytario.android.lang.download.R;
import com.sytario.android.lang.ebbc.data.PlayItem;
import com.sytario.android.lang.ebbc.data.PlaybackState;
import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.system.ResultCallback;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioBookPlayerServicev2 extends Service
        implements PlaybackCallback, ResultCallback {
    /**
     * Set once handlePlayRequest has called startService; cleared after each stopSelf, so the next
     * play starts the service again.
     */
    boolean serviceStarted;
    static final String TAG = LogUtils.tagFor(AudioBookPlayerServicev2.class);
    private LangApplication app;
    // Delay stopSelf by using a handler.
    private final DelayedStopHandler delayedStopHandler = new DelayedStopHandler(this);
    /**
     * Calls handleStopRequest(null) for any message it receives, and holds this service only
     * weakly.
     */
    private final StopRequestHandler stopRequestHandler = new StopRequestHandler(this);
    /**
     * Created empty in onCreate and replaced by playPost with a one-item list; indexed by
     * currentIndex.
     */
    private List<PlayItem> playQueue;
    private int currentIndex;
    private int previousIndex = -1;
    private int previousPosition = -1;
    /**
     * Milliseconds to seek to once the state next reports playing; only values above 0 act, and it
     * is reset to 0 after use.
     */
    private int pendingSeekPosition = 0;
    private AudioBookNotificationManagerv2 notificationManager;
    /**
     * Package-visible so the stop handlers can check the player before acting.
     */
    Playback playback;
    private final IBinder binder = new LocalBinder(this);

    /**
     * Linear scan that returns the first index whose media id matches mid by TextUtils.equals, or
     * -1; for ids [a, b, c] and mid "b" it returns 1.
     */
    private int indexOfMediaId(final List<PlayItem> queue, String mid) {
        int pos = 0;
        for (PlayItem item : queue) {

            if (TextUtils.equals(item.getMediaId(), mid)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Local broadcast, so only receivers registered with LocalBroadcastManager in this process get
     * it.
     */
    private void broadcastMetadata(PlayItem item) {
        Intent broadcastIntent = new Intent("com.sytario.android.eudio.broadcast.metadata");
        broadcastIntent.putExtra("broadcast_book_id", item.getMediaId());
        LocalBroadcastManager.getInstance(getApp()).sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaybackState(PlaybackState state) {
        // The intent carries the current item's id, so nothing is sent for an empty queue.
        if (playQueue.isEmpty()) return;
        Intent broadcastIntent = new Intent("com.sytario.android.eudio.broadcast.playbackstate");
        broadcastIntent.putExtra("broadcast_book_id", playQueue.get(currentIndex).getMediaId());
        broadcastIntent.putExtra("broad_cast_playback_state", state.toJson());
        LocalBroadcastManager.getInstance(getApp()).sendBroadcast(broadcastIntent);
    }

    /**
     * For a queue of size 3, only 0 to 2 pass; a null queue compares against -1, so every index
     * fails.
     */
    public static boolean isValidIndex(int current, List<PlayItem> queue) {
        return (current >= 0) && current < ((queue != null) ? queue.size() : -1);
    }

    /**
     * Handle a request to stop music
     */
    final void handleStopRequest(String withError) {
        // Stopping with notify set already publishes the stopped state through
        // onPlaybackStatusChanged; the later updatePlaybackState call republishes it with the
        // error.
        LogUtils.debug(TAG, "handleStopRequest: mState=" + playback.getState() + " error=",
                withError);
        playback.stop(true);

        // reset the delayed stop handler.
        delayedStopHandler.removeCallbacksAndMessages(null);
        // Rearmed before stopSelf, so a stop still arrives later if the service is still running.
        delayedStopHandler.sendEmptyMessageDelayed(0, 30000L);

        updatePlaybackState(withError);

        stopSelf();
        serviceStarted = false;
    }

    // Builds the current playback state and pushes it to the notification and the broadcast.
    private void updatePlaybackState(String error) {
        LogUtils.debug(TAG, "updatePlaybackState, playback state=" + playback.getState(),
                " - current play index ", currentIndex);

        PlaybackState state = getPlaybackState(error);
        int stateEnum = state.getState();
        // The notification is started only for playing or paused states; other states just update
        // it.
        if (stateEnum == PlaybackStateCompat.STATE_PLAYING || stateEnum == PlaybackStateCompat.STATE_PAUSED) {
            notificationManager.start();
        }

        // The seek waits until playback reports playing, so it goes to a prepared player.
        if (stateEnum == PlaybackStateCompat.STATE_PLAYING && pendingSeekPosition > 0) {
            LogUtils.debug(TAG, "have pending seek to ", pendingSeekPosition);
            seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }

        notificationManager.updatePlaybackState(state);
        broadcastPlaybackState(state);
    }

    private void handlePlayRequest() {
        LogUtils.debug(TAG, "handlePlayRequest: mState=" + playback.getState());
        // Cancels any pending delayed stop so it cannot end a play that is starting.
        delayedStopHandler.removeCallbacksAndMessages(null);
        if (!serviceStarted) {
            LogUtils.verbose(TAG, "Starting service");
            // Keep the service running after clients unbind; stopSelf() is called when no
            // longer needed.
            startService(new Intent(getApplicationContext(), AudioBookPlayerServicev2.class));
            serviceStarted = true;
        }

        // An invalid index, such as on an empty queue, leaves the player untouched.
        if (isValidIndex(currentIndex, playQueue)) {
            updateMetadata();
            playback.play(playQueue.get(currentIndex));
        }
    }

    private void handlePauseRequest() {
        LogUtils.debug(TAG, "handlePauseRequest: mState=" + playback.getState());
        playback.pause();
        // reset the delayed stop handler.
        delayedStopHandler.removeCallbacksAndMessages(null);
        // After 30 s DelayedStopHandler stops the service unless playback has resumed.
        delayedStopHandler.sendEmptyMessageDelayed(0, 30000L);
    }

    /**
     * Broadcast and show the metadata of the current item, or report an error if there is none.
     */
    private void updateMetadata() {
        if (!isValidIndex(currentIndex, playQueue)) {
            LogUtils.error(TAG, "Can't retrieve current metadata.");
            updatePlaybackState(getResources().getString(R.string.error_no_metadata));
            return;
        }

        PlayItem item = playQueue.get(currentIndex);
        String mediaId = item.getMediaId();
        LogUtils.debug(TAG, "Updating metadata for MusicID= " + mediaId,
                " - curent ", playback.getCurrentMediaId());

        broadcastMetadata(item);
        notificationManager.updateMetadata(item);
        LogUtils.debug(TAG, "send boradasd ", playback.getCurrentMediaId());
    }

    public PlaybackState getPlaybackState(String error) {
        // -1: position unknown
        long position = -1L;
        if (playback != null && playback.isSeekable()) {
            position = playback.getCurrentStreamPosition();
        }
        LogUtils.debug(TAG, "getPlaybackState ", currentIndex, " current posi ", position);

        // A non-null error overrides the player state with STATE_ERROR.
        int state = playback.getState();

        // If there is an error message, send it to the playback state:
        if (error != null) {
            state = PlaybackStateCompat.STATE_ERROR;
        }

        PlaybackState playbackState = new PlaybackState();
        playbackState.setState(state);
        playbackState.setPosition(position, 1.0f, SystemClock.elapsedRealtime());

        // For a queue of 3, index 0 gives no previous and a next item, and index 2 gives a
        // previous and no next; one item gives neither. An invalid index leaves index, duration
        // and both flags at their PlaybackState defaults.
        if (isValidIndex(currentIndex, playQueue)) {
            playbackState.setCurrentPlayingItemIndex(currentIndex);
            playbackState.setDuration(playback.getDuration());

            if (currentIndex <= 0) {
                playbackState.setHavePrev(false);
            } else {
                playbackState.setHavePrev(true);
            }

            if (currentIndex >= playQueue.size() - 1) {
                playbackState.setHaveNext(false);
            } else {
                playbackState.setHaveNext(true);
            }
        }
        LogUtils.debug(TAG, "getPlaybackState ", playbackState.haveNext(), playbackState.havePrev());

        return playbackState;
    }

    public LangApplication getApp() {
        if (app == null) {
            // Cached after the first cast of the Application.
            app = (LangApplication) getApplication();
        }
        return app;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        playQueue = new ArrayList<>();
        playback = new LocalPlayback(this);
        playback.setState(PlaybackStateCompat.STATE_NONE);
        playback.setCallback(this);
        playback.start();

        // Must exist before updatePlaybackState, which uses it; the empty queue keeps that first
        // call from broadcasting.
        notificationManager = new AudioBookNotificationManagerv2(this);
        updatePlaybackState(null);
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        handleStopRequest(null);
        // handleStopRequest rearms the delayed stop, so the pending message is removed again here.
        delayedStopHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        LogUtils.debug(TAG, "onStartCommand startID ", startId);
        if (startIntent != null) {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra("CMD_NAME");

            if ("com.sytario.android.eaudio.ACTION_CMD".equals(action)) {
                // Only the pause command has an effect, and only while playback is active.
                if ("CMD_PAUSE".equals(command)) {
                    if (playback != null && playback.isPlaying()) {
                        handlePauseRequest();
                    }
                } else if ("CMD_STOP_CASTING".equals(command)) {

                }
            }
        }
        // Reset the delay handler to enqueue a message to stop the service if
        // nothing is playing.
        delayedStopHandler.removeCallbacksAndMessages(null);
        // Every start command, including the one from handlePlayRequest, rearms the 30 s stop;
        // START_STICKY asks the system to recreate the service if it is killed.
        delayedStopHandler.sendEmptyMessageDelayed(0, 30000L);
        return START_STICKY;
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        // The state argument is not used; updatePlaybackState reads the state from playback again.
        updatePlaybackState(null);
    }

    public void seekTo(long seekTo) {
        LogUtils.debug(TAG, "onSeekTo:", seekTo);
        // The long is cast to int, so values outside int range wrap.
        playback.seekTo((int) seekTo);
    }

    public void playPost(Post post) {
        // A post without audio is ignored; otherwise the queue is replaced and the new item is
        // played from index 0.
        if (post.getAudio() != null) {
            PlayItem item = new PlayItem();
            item.setAlbumTitle(post.getGroupTitle());
            item.setSongTitle(post.getTitle());
            item.setSongUrl(post.getAudio());
            item.setAlbumCover(post.getImage());
            item.setMediaId(post.getMediaId());
            item.setAuthor("BBC");
            item.setObj(post);

            playQueue = new ArrayList<>();
            playQueue.add(item);
            currentIndex = 0;

            handlePlayRequest();
        }
    }

    @Override
    public void onPlaybackError(String error) {
        // A non-null error makes the published state STATE_ERROR.
        updatePlaybackState(error);
    }

    public void updateMediaDuration(String mediaId, int duration) {
        PlayItem item = getCurrentItem();
        // The duration is stored only when the id from playback matches the current item.
        if (!TextUtils.equals(mediaId, item.getMediaId())) {
            LogUtils.debug(TAG, "updateMediaDuration Missmatch  fromPlayback ", mediaId,
                    " from service ", item.getMediaId());
        } else item.setDuration(duration);
    }

    public void skipToNext() {
        LogUtils.debug(TAG, "skipToNext ", currentIndex, " - ", playQueue.size());
        // Wraps past the end: with 3 items, index 2 becomes 3 and then 0.
        currentIndex++;
        if (playQueue != null && currentIndex >= playQueue.size()) {
            // Skipping to next when in last song returns to the first song.
            currentIndex = 0;
        }
        if (isValidIndex(currentIndex, playQueue)) {
            handlePlayRequest();
        } else {
            LogUtils.error(TAG, "skipToNext: cannot skip to next. next Index=" + currentIndex +
                    " queue length=" + (playQueue == null ? "null" : playQueue.size()));
            // Reached when the queue is empty: index 0 is invalid, so the service stops with an
            // error.
            handleStopRequest("Cannot skip");
        }
    }

    public void skipToPrevious() {
        LogUtils.debug(TAG, "skipToPrevious");
        currentIndex--;
        // Clamps at the start: index 0 becomes -1 and then 0, replaying the first item.
        if (playQueue != null && currentIndex < 0) {
            // Skipping to previous when in first song stays on the first song.
            currentIndex = 0;
        }
        if (isValidIndex(currentIndex, playQueue)) {
            handlePlayRequest();
        } else {
            LogUtils.error(TAG, "skipToPrevious: cannot skip to previous. previous Index=" +
                    currentIndex +
                    " queue length=" + (playQueue == null ? "null" : playQueue.size()));
            handleStopRequest("Cannot skip");
        }
    }

    @Override
    public void onResult(int resultCode, Object object) {
        LogUtils.debug(TAG, "onDataReady ", resultCode);
    }

    @Override
    public void onTrackComplete() {
        if (playQueue != null && !playQueue.isEmpty()) {
            // Only advances currentIndex here; no play request is made. After the last item it
            // wraps to 0 and stops.
            currentIndex++;
            if (currentIndex >= playQueue.size()) {
                currentIndex = 0;
                handleStopRequest(null);
            }
        } else {
            handleStopRequest(null);
        }
    }

    @Override
    public void onMetadataChanged(String mediaId) {
        LogUtils.debug(TAG, "onMetadataChanged", mediaId);
        // Syncs currentIndex to the queue position of the prepared media id; an id not in the
        // queue changes nothing.
        int index = indexOfMediaId(playQueue, mediaId);
        if (index > -1) {
            currentIndex = index;
            updateMetadata();
        }
    }

    public void play() {
        LogUtils.debug(TAG, "play");
        // A null or empty queue is only logged.
        if (playQueue == null || playQueue.isEmpty()) {
            LogUtils.debug(TAG, "MediaSessionCallback onPlay null", "");
        }
        if (playQueue != null && !playQueue.isEmpty()) {
            handlePlayRequest();
        }
    }

    public void pause() {
        LogUtils.debug(TAG, "pause. current state=" + playback.getState());
        handlePauseRequest();
    }

    public void refreshBroadcast() {
        LogUtils.debug(TAG, "triggleBroadcast");
        // Republishes metadata and then state; with an invalid index, updateMetadata first sends
        // an error state, and the second call then sends a state with no error.
        updateMetadata();
        updatePlaybackState(null);
    }

    public PlayItem getCurrentItem() {
        // Returns null for an empty or null queue.
        return (playQueue != null && !playQueue.isEmpty()) ? playQueue.get(currentIndex) : null;
    }
}
