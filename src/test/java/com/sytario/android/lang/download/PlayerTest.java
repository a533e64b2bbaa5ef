/*
 * Covers the audio player from the post screen. Host.playerService() creates the service and
 * registers its binder before any activity binds, and Host.posts fetches a real post from the stub
 * server. knowMedia gives ShadowMediaPlayer the post's audio URL with a length of 60 s, and this
 * must happen before playback sets that source. Tests press the play button, move the seek bar and
 * send broadcasts. They read results from the button's drawable resource, the seek bar and the
 * service's playback state and foreground notification, and they move time forward with the main
 * looper.
 */
package com.sytario.android.lang.download;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.player.AudioBookPlayerServicev2;
import com.sytario.android.lang.ebbc.system.LangApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(ImageView button) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons can be
        // compared with R.drawable constants.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static void knowMedia(String url) {
        // MediaInfo(60000, 0) means 60000 ms of audio with no preparation delay. That is why the
        // total time reads "01:00" and the seek bar max is 60000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void playPauseResumeSeekUnplugAndDelayedStop() throws Exception {
        AudioBookPlayerServicev2 service = Host.playerService();
        Post post = Host.posts(1).get(0);
        knowMedia(post.getAudio());
        PostActivity activity = PostActivityTest.open(post);
        idle();
        ImageView button = (ImageView) activity.findViewById(R.id.img_play_pause);
        // Before the first click the button shows the initial play arrow, a different resource
        // from the ic_play_white shown after a pause.
        assertEquals(R.drawable.uamp_ic_play_arrow_white_24dp, icon(button));

        button.performClick();
        idle();
        assertEquals(R.drawable.ic_pause_white, icon(button));
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.txt_total_time)).getText().toString());
        // Playing puts the service in the foreground, and its notification title must be the post
        // title.
        assertEquals(post.getTitle(), shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence("android.title").toString());

        button.performClick();
        idle();
        assertEquals(R.drawable.ic_play_white, icon(button));
        button.performClick();
        idle();
        assertEquals(R.drawable.ic_pause_white, icon(button));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar_progress);
        assertEquals(60000, seekBar.getMax());
        seekBar.setProgress(30000);
        // setProgress alone does not signal the end of a drag, so the listener's
        // onStopTrackingTouch is called by hand to make the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        // Playback may have moved on after the seek, so the check is at least 30000 ms, not equal
        // to it.
        assertTrue(service.getPlaybackState(null).getPosition() >= 30000);
        assertEquals(3, service.getPlaybackState(null).getState());

        // The noisy broadcast makes the app start the service with a command intent. Robolectric
        // only records started services, so the loop pops recorded intents until the ACTION_CMD
        // one and delivers it by hand. If no such intent was recorded, the loop ends in a
        // NullPointerException.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        Intent command;
        do {
            command = shadowOf(activity.getApplication()).getNextStartedService();
        } while (!"com.sytario.android.eaudio.ACTION_CMD".equals(command.getAction()));
        service.onStartCommand(command, 0, 2);
        idle();
        assertEquals(R.drawable.ic_play_white, icon(button));

        // After the pause, the service must stop itself between 29 and 31 seconds of looper time.
        // The two idleFor steps bracket that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(!shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closedPostScreenLetsGoOfServiceBroadcastsAndTicker() throws Exception {
        AudioBookPlayerServicev2 service = Host.playerService();
        Post post = Host.posts(1).get(0);
        knowMedia(post.getAudio());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Building, starting and stopping a screen must leave the number of bound connections
        // where it was, so stop gives back what start bound.
        int bound = app.getBoundServiceConnections().size();
        PostActivityTest.build(post).create().start().stop();
        assertEquals(bound, app.getBoundServiceConnections().size());

        ActivityController<PostActivity> controller = PostActivityTest.build(post).setup();
        PostActivity activity = controller.get();
        ImageView button = (ImageView) activity.findViewById(R.id.img_play_pause);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar_progress);
        button.performClick();
        idle();
        controller.pause().stop().destroy();
        int progress = seekBar.getProgress();
        // The real sleep lets any background timer fire, and the 5 s of looper time runs what it
        // posted. An unchanged progress shows the destroyed screen no longer updates the seek bar.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(progress, seekBar.getProgress());

        service.pause();
        idle();
        // The destroyed screen must not react to the service pausing, so its button keeps the
        // pause icon from before.
        assertEquals(R.drawable.ic_pause_white, icon(button));
        Post copy = Post.fromJson(post.getJson());
        // A stored copy with a local audio path plus a download broadcast for the same id must not
        // change the post held by the destroyed screen.
        copy.setAudio("/local/copy.wav");
        ((LangApplication) activity.getApplication()).getDataStore().getDatabaseHelper().getPostTable().insertPost(copy);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sytario.android.eaudio.audiodownlodservice")
                .putExtra("RID", post.getId()).putExtra("extra_type", 0));
        idle();
        assertEquals(post.getAudio(), activity.post.getAudio());
    }

    @Test
    public void postScreenViewIsSentOnPlayerState() throws Exception {
        AudioBookPlayerServicev2 service = Host.playerService();
        Post post = Host.posts(7).get(0);
        knowMedia(post.getAudio());
        // The service is already playing the post when the screen opens, so the screen reaches the
        // player state as it connects. The newest hit must be the post screen's.
        service.playPost(post);
        PostActivity activity = PostActivityTest.open(post);
        idle();
        List<Map<String, String>> hits = ((LangApplication) activity.getApplication()).getTracker().getHits();
        assertEquals("PostActivity_1", hits.get(hits.size() - 1).get("&cd"));
    }
}
