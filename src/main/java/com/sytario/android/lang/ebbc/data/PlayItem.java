/*
 * Holds one item of the player's queue: its ids and texts, the URL to play, and the duration once
 * it is known. Some fields, such as the cover, the author and obj, have setters here but no
 * getters.
 */
package com.sytario.android.lang.ebbc.data;

/**
 * One entry of the player's queue. obj holds what the item was made from (a Post).
 */
public class PlayItem {

    /**
     * This should hold Post.getMediaId() of the source post, which is the post id as a string, for
     * example "42".
     */
    private String mediaId;
    private String songUrl;
    private String songTitle;
    private String albumTitle;
    private String albumCover;
    private String author;
    private Object obj;
    /** Milliseconds, known once the player has prepared the item. */
    private int duration;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * Widens the int field to long, so callers can compare it with PlaybackState's long times
     * without casting.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
