/*
 * Runs downloads end to end under Robolectric: choosing download on a post, running
 * PostDownloadService, checking the stored files, database rows and notifications, and then
 * opening, playing, cancelling and deleting from the download screens. Host.start() runs before
 * each test, and idle() runs the queued main-looper work after every action whose effects are
 * checked. The second test serves audio from its own HTTP server with no length header.
 */
package com.sytario.android.lang.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.player.AudioBookPlayerServicev2;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.system.PostFiles;
import com.sytario.android.lang.forum.store.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Host.start();
        db = ((LangApplication) RuntimeEnvironment.getApplication()).getDataStore().getDatabaseHelper();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the download/favourite dialog with the control button, then taps its download entry.
     * idle() runs after each tap so the fragment and its click are handled first.
     */
    private static void chooseDownload(PostActivity activity) {
        activity.findViewById(R.id.fab_control).performClick();
        idle();
        ((DownloadFavorDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment"))
                .getView().findViewById(R.id.layout_download).performClick();
        idle();
    }

    /**
     * Pulls started services off the recorded queue until one of the given class appears. Any
     * others ahead of it are dropped from the queue.
     */
    private static Intent startedService(Context context, Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService();
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void downloadStoresFilesAndPostThenListOpensPlaysAndDeletesIt() throws Exception {
        AudioBookPlayerServicev2 player = Host.playerService();
        Post post = Host.posts(5).get(0);
        PostActivity activity = PostActivityTest.open(post);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.sytario.android.eaudio.audiodownlodservice").putExtra("extra_type", 0));
        idle();
        // The activity's post must still hold the server's audio URL at this point.
        assertEquals(post.getAudio(), activity.post.getAudio());

        chooseDownload(activity);
        assertEquals(1, db.getDownloadingTable().getAllPosts().size());
        // Runs the download service with the intent the activity started. handleIntent processes
        // it in the test thread, so its work is done when the call returns.
        Robolectric.buildIntentService(PostDownloadService.class, startedService(activity, PostDownloadService.class))
                .create().handleIntent();
        idle();

        File audio = PostFiles.getAudioFile(activity, 5, post.getId(), post.getAudio());
        // The whole audio body must be saved, 8044 bytes. The post row must then point to that
        // file, the queue must be empty, and the finished notification must show.
        assertEquals(8044, audio.length());
        assertTrue(PostFiles.getDocFile(activity, 5, post.getId()).length() > 0);
        assertTrue(PostFiles.getImageFile(activity, 5, post.getId(), post.getImage()).length() > 0);
        assertEquals(audio.getAbsolutePath(), db.getPostTable().getPost(post.getId()).getAudio());
        assertTrue(db.getDownloadingTable().getAllPosts().isEmpty());
        Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(11320);
        assertEquals("Finished learning materials", done.extras.getCharSequence("android.title").toString());
        assertEquals(audio.getAbsolutePath(), activity.post.getAudio());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_download));
        idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // The list fills asynchronously, so the test waits until exactly one downloaded row is
        // shown.
        Host.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        PostActivity downloaded = Robolectric.buildActivity(PostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PlayerTest.knowMedia(audio.getAbsolutePath());
        idle();
        downloaded.findViewById(R.id.img_play_pause).performClick();
        idle();
        assertEquals(audio.getAbsolutePath(), player.getCurrentItem().getSongUrl());
        // State 3 means playing.
        assertEquals(3, player.getPlaybackState(null).getState());

        chooseDownload(downloaded);
        // Choosing download on a post that is already downloaded removes it from the post table.
        assertNull(db.getPostTable().getPost(post.getId()));
    }

    @Test
    public void audioSentWithoutALengthIsDownloadedWhole() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/chunked.wav", exchange -> {
            // A response length of 0 makes this HTTP server send the body chunked, with no
            // Content-Length header. This checks that the whole 3000 bytes are saved even so.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[3000]);
            exchange.close();
        });
        server.start();
        try {
            Post post = Host.posts(6).get(0);
            post.setAudio("http://localhost:" + server.getAddress().getPort() + "/chunked.wav");
            ((LangApplication) RuntimeEnvironment.getApplication()).getPostManager().downloadPost(post);
            Robolectric.buildIntentService(PostDownloadService.class, new Intent().putExtra("RID", post.getId()))
                    .create().handleIntent();
            File audio = PostFiles.getAudioFile(RuntimeEnvironment.getApplication(), 6, post.getId(), post.getAudio());
            assertEquals(3000, audio.length());
            assertEquals(audio.getAbsolutePath(), db.getPostTable().getPost(post.getId()).getAudio());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void queueScreenListsProgressCancelsAndOpens() throws Exception {
        List<Post> posts = Host.posts(3);
        LangApplication app = (LangApplication) RuntimeEnvironment.getApplication();
        app.getPostManager().downloadPost(posts.get(0));
        app.getPostManager().downloadPost(posts.get(1));
        PostDownloadService service = Robolectric.buildIntentService(PostDownloadService.class).create().get();
        // The service's queue is set by hand from the downloading table, so the notifier can list
        // both posts without the service running.
        service.posts = db.getDownloadingTable().getAllPosts();
        new DownloadNotifier(service).showStartNotification();
        Notification start = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(11320);
        assertEquals("Downloading learning materials", start.extras.getCharSequence("android.title").toString());

        PostDownloadControlActivity activity = Robolectric.buildActivity(PostDownloadControlActivity.class,
                shadowOf(start.contentIntent).getSavedIntent()).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        Host.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Downloading", status(list, 0));
        // Sends progress values 25, 100 and 40 for the first post. The next assert fixes the text
        // the row must show for them: 35 %.
        service.sendProgress(posts.get(0).getId(), 25, 100, 40);
        idle();
        View first = row(list, posts.get(0).getTitle());
        assertEquals("Downloading... 35 %", ((TextView) first.findViewById(R.id.status)).getText().toString());

        first.findViewById(R.id.cancel).performClick();
        idle();
        // Cancelling marks the queued post terminated (1) and removes it from the downloading
        // table, and its row then leaves the list.
        assertEquals(1, service.posts.get(0).getTerminated());
        assertFalse(db.getDownloadingTable().getAllPosts().toString().contains(posts.get(0).getTitle()));
        Host.waitFor(() -> list.getChildCount() == 1);

        row(list, posts.get(1).getTitle()).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
        // The post is passed to PostActivity as JSON under "arg_json". Only its id is compared.
        assertEquals(posts.get(1).getId(), Post.fromJson(open.getStringExtra("arg_json")).getId());
    }

    private static String status(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.status)).getText().toString();
    }

    /**
     * Rows are matched by their title text because the list's order is not relied on here. If no
     * row matches, the test fails with an AssertionError.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
