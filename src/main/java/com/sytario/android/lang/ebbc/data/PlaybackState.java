/*
 * Carries the player's state between the service and its listeners as JSON built by Gson, which
 * reads and writes the fields by name. Besides the state code it holds the position sample, the
 * duration, the index of the current item, and whether previous and next items exist.
 */
package com.sytario.android.lang.ebbc.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The player's state as the service broadcasts it, in JSON. State codes are those of
 * PlaybackStateCompat: 0 none, 1 stopped, 2 paused, 3 playing, 6 buffering, 7 error. The position
 * was read at lastPositionUpdateTime (elapsedRealtime) and moves at playbackSpeed.
 */
public class PlaybackState {

    private int state;
    private long position;
    private float playbackSpeed;
    private long lastPositionUpdateTime;
    private long duration;
    /**
     * Starts at -1, meaning no current item. Gson runs the implicit no-argument constructor, so
     * JSON without this key also leaves -1.
     */
    private int currentPlayingItemIndex = -1;
    private boolean havePrev;
    private boolean haveNext;

    /** Null for null or malformed JSON. */
    public static PlaybackState fromJson(String json) {
        try {
            // JsonSyntaxException from broken text is a subclass of JsonParseException, so it is
            // caught here too.
            return new Gson().fromJson(json, PlaybackState.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson() {
        // A new Gson is made on each call, and every field is written, including defaults such as
        // -1.
        return new Gson().toJson(this);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The three values are set in one call so they always describe the same moment. With position
     * 10000, speed 1.0 and an update 2000 ms ago, the item is about 12000 ms in.
     */
    public void setPosition(long position, float playbackSpeed, long updateTime) {
        this.position = position;
        this.playbackSpeed = playbackSpeed;
        this.lastPositionUpdateTime = updateTime;
    }

    public long getPosition() {
        return position;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public long getLastPositionUpdateTime() {
        return lastPositionUpdateTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCurrentPlayingItemIndex(int currentPlayingItemIndex) {
        this.currentPlayingItemIndex = currentPlayingItemIndex;
    }

    public boolean havePrev() {
        return havePrev;
    }

    public void setHavePrev(boolean havePrev) {
        this.havePrev = havePrev;
    }

    public boolean haveNext() {
        return haveNext;
    }

    public void setHaveNext(boolean haveNext) {
        this.haveNext = haveNext;
    }
}
