package com.sytario.android.lang.ebbc.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.sytario.android.lang.ebbc.data.PlayItem;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.io.IOException;

/**
 * A class that implements local media playback using {@link MediaPlayer}
 */
public class LocalPlayback implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, Playback {

    static final String logTag = LogUtils.tagFor(LocalPlayback.class);
    private final AudioManager audioManager;
    final AudioBookPlayerServicev2 service;
    // 0: no focus and can't duck, 1: no focus but can duck, 2: focused
    private int audioFocus = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Last known position in ms. It is used when there is no MediaPlayer and as the resume target
     * after pause, stop or focus loss.
     */
    private volatile int streamPosition;
    // track the current play item with its mediaId
    private volatile String currentMediaId;
    private PlaybackCallback callback;
    private final IntentFilter noisyIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BroadcastReceiver noisyReceiver = new BecomingNoisyReceiver(this);
    /**
     * Guards against registering twice and against unregisterReceiver, which throws for a receiver
     * that isn't registered.
     */
    private volatile boolean receiverRegistered;
    private final WifiManager.WifiLock wifiLock;
    // 0: none, 1: stopped, 2: paused, 3: playing, 6: buffering
    private int state;
    /**
     * Set when play is requested or when focus is lost while playing. configMediaPlayerState
     * clears it once focus allows playback, and a pause that is not from playing clears it.
     */
    private boolean playWhenReady;

    /**
     * The service must supply AudioManager and WifiManager; the wifi lock is created once and
     * reused.
     */
    public LocalPlayback(AudioBookPlayerServicev2 service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifiManager =
                (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
    }

    /**
     * Always leaves the foreground state. With false the MediaPlayer is kept, so a paused item can
     * resume without preparing again.
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        LogUtils.debug(logTag, "relaxResources. releaseMediaPlayer=", releaseMediaPlayer);

        // stop and release the Media Player, if it's available
        service.stopForeground(true);
        if (releaseMediaPlayer && mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (wifiLock.isHeld()) wifiLock.release();
    }

    /**
     * Try to get the system audio focus.
     */
    private void tryToGetAudioFocus() {
        LogUtils.debug(logTag, "tryToGetAudioFocus");
        // A denied request leaves audioFocus unchanged, so a ducking value of 1 stays 1.
        if (audioFocus != 2) {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = 2;
            }
        }
    }

    /**
     * Give up the audio focus.
     */
    private void giveUpAudioFocus() {
        LogUtils.debug(logTag, "giveUpAudioFocus");
        // Resets to 0 only when focus was held and abandoning succeeds; a ducking value of 1 is
        // kept.
        if (audioFocus == 2 && audioManager.abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = 0;
        }
    }

    /**
     * Reconfigures MediaPlayer according to audio focus settings and starts/restarts it. This
     * method starts/restarts the MediaPlayer respecting the current audio focus state. So if
     * we have focus, it will play normally; if we don't have focus, it will either leave the
     * MediaPlayer paused or set it to a low volume, depending on what is allowed by the
     * current focus settings. This method assumes mediaPlayer != null, so if you are calling it,
     * you have to do so from a context where you are sure this is the case.
     */
    private void configMediaPlayerState() {
        LogUtils.debug(logTag, "configMediaPlayerState. mAudioFocus=", audioFocus);
        if (audioFocus == 0) {
            // We don't have audio focus and can't duck, so we have to pause
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                pause();
            }
        } else {  // we have audio focus:
            if (audioFocus == 1) {
                // 0.2 is 20 percent of full volume while ducking.
                mediaPlayer.setVolume(0.2F, 0.2F);
            } else {
                if (mediaPlayer != null)
                    mediaPlayer.setVolume(1.0F, 1.0F);
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (playWhenReady) {

                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    LogUtils.debug(logTag, "configMediaPlayerState startMediaPlayer. seeking to ",
                            streamPosition);
                    // If the player is already at the saved position it starts at once. Otherwise
                    // it seeks and goes to buffering (6), and onSeekComplete starts it.
                    if (streamPosition == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        state = PlaybackStateCompat.STATE_PLAYING;
                    } else {
                        mediaPlayer.seekTo(streamPosition);
                        state = PlaybackStateCompat.STATE_BUFFERING;
                    }
                }
                // Cleared even when the player was already playing, so a later focus change won't
                // restart it.
                playWhenReady = false;
            }
        }
        if (callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
    }

    private void createMediaPlayerIfNeeded() {
        // A reused player is reset to idle so setDataSource can be called again. A new one gets
        // its wake mode and listeners once.
        LogUtils.debug(logTag, "createMediaPlayerIfNeeded. needed? ", mediaPlayer == null);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            mediaPlayer.setWakeMode(service.getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);

            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    private void registerNoisyReceiver() {
        //  Listen for becoming noisy broadcasts (headphones being removed in most cases)
        if (!receiverRegistered) {
            service.registerReceiver(noisyReceiver, noisyIntentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        //Stop listening for becoming noisy broadcasts
        if (receiverRegistered) {
            service.unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void start() {
        // Nothing to do.
        LogUtils.debug(logTag, "start()");
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void play(PlayItem item) {
        // Marks intent to play before preparing, so onPrepared starts playback once focus allows.
        playWhenReady = true;
        tryToGetAudioFocus();
        registerNoisyReceiver();

        boolean mediaChanged;
        String mediaId = item.getMediaId();

        LogUtils.debug(logTag, "play ", item.getMediaId(), " - ", currentMediaId);

        // A different media id resets the position to 0. The same id keeps it, so replaying after
        // stop resumes where it stopped.
        mediaChanged = !TextUtils.equals(mediaId, currentMediaId);
        if (mediaChanged) {
            streamPosition = 0;
            currentMediaId = mediaId;
        }

        // Only a paused player holding the same item resumes in place. Every other case prepares
        // the source again.
        if (state == PlaybackStateCompat.STATE_PAUSED && !mediaChanged && mediaPlayer != null) {
            configMediaPlayerState();
        } else {
            state = PlaybackStateCompat.STATE_STOPPED;
            relaxResources(false); // release everything except MediaPlayer
            String source = item.getSongUrl();
            LogUtils.debug(logTag, "prepare play from source ", item.getSongUrl());
            try {
                createMediaPlayerIfNeeded();
                // Buffering lasts until onPrepared runs configMediaPlayerState.
                state = PlaybackStateCompat.STATE_BUFFERING;

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(source);
                mediaPlayer.prepareAsync();

                // If we are streaming from the internet, we want to hold a
                // Wifi lock, which prevents the Wifi radio from going to
                // sleep while the song is playing.
                wifiLock.acquire();
                if (callback != null)
                    callback.onPlaybackStatusChanged(state);

            } catch (IOException ex) {
                LogUtils.errorWithThrowable(logTag, ex, "Exception playing song");
                if (callback != null) {
                    callback.onPlaybackError(ex.getMessage());
                }
            }
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void stop(boolean notifyListeners) {
        state = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
        // Read before relaxResources(true) releases the player; it is the position that a later
        // play of the same id seeks back to.
        streamPosition = getCurrentStreamPosition();
        // Give up Audio focus
        giveUpAudioFocus();
        unregisterNoisyReceiver();
        // Relax all resources
        relaxResources(true);
        // relaxResources normally releases it already, so this usually does nothing.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void seekTo(int position) {
        LogUtils.debug(logTag, "seekTo called with ", position);

        if (mediaPlayer == null) {
            // If we do not have a current media player, simply update the current position
            streamPosition = position;
        } else {
            if (mediaPlayer.isPlaying()) {
                state = PlaybackStateCompat.STATE_BUFFERING;
            }
            mediaPlayer.seekTo(position);
            // Set the state (buffering), music state will be updated (playing) when
            // the seek completes
            if (callback != null) {
                callback.onPlaybackStatusChanged(state);
            }
        }
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady || (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    @Override
    public int getCurrentStreamPosition() {
        int position = streamPosition;
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
        LogUtils.debug(logTag, "getCurrentStreamPosition ", position, " mediaplayer: ", mediaPlayer);
        return position;
    }

    @Override
    public void pause() {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Keep the song's current position
                streamPosition = mediaPlayer.getCurrentPosition();
            }
            // Relax all resources except mediaPlayer
            relaxResources(false);
            giveUpAudioFocus();
        } else {
            // A pause while buffering, or after a focus loss, cancels the pending play. A focus
            // loss pauses while playing (3), so it keeps its request to resume.
            playWhenReady = false;
        }
        state = PlaybackStateCompat.STATE_PAUSED;
        if (callback != null)
            callback.onPlaybackStatusChanged(state);
        unregisterNoisyReceiver();
    }

    @Override
    public String getCurrentMediaId() {
        return currentMediaId;
    }

    @Override
    public long getDuration() {
        long p = 0;
        if (service != null) {
            PlayItem item = service.getCurrentItem();
            if (item != null)
                p = item.getDuration();
        }
        return p;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.debug(logTag, "onAudioFocusChange. focusChange=", focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
            audioFocus = 2;
        } else if (
                focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                        focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                        focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            // We have lost focus. If we can duck (low playback volume), we can keep playing.
            // Otherwise, we need to pause the playback.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocus = canDuck ? 1 : 0;

            // If we are playing, we need to reset media player by calling configMediaPlayerState
            // with audioFocus properly set.
            if (state == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                playWhenReady = true;
            }
        } else {
            LogUtils.error(logTag, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }

        // Runs for every change, including unsupported ones.
        configMediaPlayerState();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        LogUtils.debug(logTag, "onCompletion from MediaPlayer");
        if (callback != null) {
            callback.onTrackComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        LogUtils.error(logTag, "Media player error: what=" + what + ", extra=" + extra);
        if (callback != null) {
            callback.onPlaybackError("MediaPlayer error " + what + " (" + extra + ")");
        }
        // Returning true marks the error as handled, so MediaPlayer doesn't call onCompletion as
        // well.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The duration is stored before onMetadataChanged, so the state sent afterwards includes
        // it. Playback then starts only if focus allows.
        LogUtils.debug(logTag, "onPrepared from AudioBookPlayback");
        // The media player is done preparing. That means we can start playing if we
        // have audio focus.

        int duration = player.getDuration();
        LogUtils.debug(logTag, "update duration ", duration);
        if (service != null) {
            service.updateMediaDuration(currentMediaId, duration);
        }
        callback.onMetadataChanged(currentMediaId);
        configMediaPlayerState();
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        LogUtils.debug(logTag, "onSeekComplete from MediaPlayer:", player.getCurrentPosition());
        // Playback starts only for a seek issued while buffering (6); a seek made while paused
        // stays paused.
        streamPosition = player.getCurrentPosition();
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            mediaPlayer.start();
            state = PlaybackStateCompat.STATE_PLAYING;
        }
        if (callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
    }
}
