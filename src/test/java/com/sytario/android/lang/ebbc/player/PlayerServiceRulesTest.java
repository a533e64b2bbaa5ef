/*
 * Checks AudioBookPlayerServicev2's index rule and the state codes it reports while one post is
 * played, paused, skipped and finished. The service is created but never bound. ShadowMediaPlayer
 * finishes preparing only when the main looper runs, so each state is read once before and once
 * after idle.
 */
package com.sytario.android.lang.ebbc.player;

import android.os.Looper;

import com.sytario.android.lang.ebbc.data.PlayItem;
import com.sytario.android.lang.ebbc.data.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceRulesTest {

    /**
     * Runs every task queued on the main looper, including the prepare completion that
     * ShadowMediaPlayer posts there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void validIndexNeedsAnItemThere() {
        List<PlayItem> one = Collections.singletonList(new PlayItem());
        // An index counts only if the list is non-null and 0 <= index < size: with one item, 0
        // passes and both 1 and -1 fail.
        assertFalse(AudioBookPlayerServicev2.isValidIndex(0, null));
        assertFalse(AudioBookPlayerServicev2.isValidIndex(0, new ArrayList<PlayItem>()));
        assertTrue(AudioBookPlayerServicev2.isValidIndex(0, one));
        assertFalse(AudioBookPlayerServicev2.isValidIndex(1, one));
        assertFalse(AudioBookPlayerServicev2.isValidIndex(-1, one));
    }

    @Test
    public void stateCodesSkipsAndEndOfQueue() {
        AudioBookPlayerServicev2 service = Robolectric.buildService(AudioBookPlayerServicev2.class).create().get();
        // A post without audio leaves no current item, and the state stays at code 0.
        Post silent = new Post();
        silent.setId(1);
        service.playPost(silent);
        assertNull(service.getCurrentItem());
        assertEquals(0, service.getPlaybackState(null).getState());

        Post post = new Post();
        post.setId(2);
        post.setAudio("http://localhost/a.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getAudio()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        service.playPost(post);
        assertEquals(6, service.getPlaybackState(null).getState());
        idle();
        assertEquals(3, service.getPlaybackState(null).getState());
        assertEquals(5000, service.getPlaybackState(null).getDuration());
        assertFalse(service.getPlaybackState(null).havePrev());
        assertFalse(service.getPlaybackState(null).haveNext());
        // The same moment reports code 7 once an error text is passed in.
        assertEquals(7, service.getPlaybackState("failed").getState());

        service.pause();
        assertEquals(2, service.getPlaybackState(null).getState());
        // With a one-item queue, both skips keep media id "2" and play it again, reaching code 3
        // after idle.
        service.skipToNext();
        idle();
        assertEquals("2", service.getCurrentItem().getMediaId());
        assertEquals(3, service.getPlaybackState(null).getState());
        service.skipToPrevious();
        idle();
        assertEquals("2", service.getCurrentItem().getMediaId());

        // Pausing while the skip is still preparing must win: after the looper runs, the state is
        // 2, not 3.
        service.skipToNext();
        assertEquals(6, service.getPlaybackState(null).getState());
        service.pause();
        idle();
        assertEquals(2, service.getPlaybackState(null).getState());

        // Finishing the only track reports code 1, and the service stops itself.
        service.onTrackComplete();
        assertEquals(1, service.getPlaybackState(null).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
