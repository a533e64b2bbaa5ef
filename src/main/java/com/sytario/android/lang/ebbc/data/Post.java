/*
 * Represents a post, which Gson fills from the server's JSON by field name and writes back with
 * getJson. The same object serves the lists, the player (through getMediaId) and the download
 * queue (through progress and terminated). getGroupTitleByType maps type codes, including the
 * list-only codes 0, -1 and -2, to the headings shown to the user.
 */
package com.sytario.android.lang.ebbc.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * A learning post as the posts server sends it; Gson fills it by field name. Types 1 to 9 are the
 * drawer's categories; the lists also use 0 (latest), -1 (favourites) and -2 (downloads).
 * progress and terminated belong to the download queue only.
 */
public class Post {

    /**
     * The id links the post to its player queue item, its stored files and its database rows.
     * DownloadTest finds posts in the tables by this id.
     */
    private int id;
    /**
     * Holds the audio URL from the server. After a download, DownloadTest expects it to hold the
     * absolute path of the local file instead.
     */
    private String audio;
    private String des;
    private String image;
    private String pdf;
    private int type;
    private String summary;
    private String title;
    private String transcript;
    private String vocabulary;
    /** Milliseconds since the epoch. */
    private long postTime;
    private String video;
    private int progress;
    private int terminated;

    /**
     * Any type outside -2 to 9 gives an empty heading instead of an error.
     */
    public static String getGroupTitleByType(int type) {
        switch (type) {
            case -2: return "Downloads";
            case -1: return "Favorites";
            case 0: return "Latest";
            case 1: return "Speak";
            case 2: return "News";
            case 3: return "Six Minutes";
            case 4: return "Pronunciation";
            case 5: return "Drama";
            case 6: return "Report";
            case 7: return "Lingo";
            case 8: return "Vocabulary";
            case 9: return "Grammar";
            default: return "";
        }
    }

    public static Post fromJson(String json) {
        // GsonBuilder().create() uses Gson's default settings. Keys missing from the JSON leave
        // their fields at 0 or null, and null input gives null.
        return new GsonBuilder().create().fromJson(json, Post.class);
    }

    public String getJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return getJson();
    }

    public String getGroupTitle() {
        return getGroupTitleByType(type);
    }

    /** The id the player matches its queue items on. */
    public String getMediaId() {
        // The number is turned into text, so id 42 matches a queue item whose media id is "42".
        return String.valueOf(id);
    }

    public Date getPostedDate() {
        // Builds a new Date on each call from postTime. A postTime of 0 gives the start of the
        // epoch.
        return new Date(postTime);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public String getVocabulary() {
        return vocabulary;
    }

    public void setVocabulary(String vocabulary) {
        this.vocabulary = vocabulary;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** 1 once the download of this post was cancelled. */
    public int getTerminated() {
        return terminated;
    }

    public void setTerminated(int terminated) {
        this.terminated = terminated;
    }
}
