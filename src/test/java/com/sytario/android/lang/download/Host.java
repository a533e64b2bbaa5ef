package com.sytario.android.lang.download;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.player.AudioBookPlayerServicev2;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.system.TaskResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts stubs/posts_server.py once per test JVM on a free port, points the app's
 * "posts.server" setting at it, and waits on work that other threads hand to the main looper.
 * It also plays the host's part in binding the player service.
 */
public final class Host {

    private Host() {
    }

    public static synchronized String start() throws IOException {
        String url = System.getProperty("posts.server");
        if (url != null) {
            return url;
        }
        Process server = new ProcessBuilder("python3", new File("stubs/posts_server.py").getAbsolutePath(), "0")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("posts server on port ")) {
            throw new IOException("posts server did not start: " + line);
        }
        url = "http://localhost:" + line.substring("posts server on port ".length()).trim();
        System.setProperty("posts.server", url);
        return url;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The posts of one type as the app loads them from the posts server. */
    @SuppressWarnings("unchecked")
    public static List<Post> posts(int type) throws Exception {
        start();
        final AtomicReference<List<Post>> posts = new AtomicReference<>();
        LangApplication app = (LangApplication) RuntimeEnvironment.getApplication();
        app.getPostManager().loadPostList((requestId, result) ->
                posts.set((List<Post>) ((TaskResult) result).getPayload()), 1, type, 0, 20);
        waitFor(() -> posts.get() != null);
        return posts.get();
    }

    /** Creates the player service and hands its binder to whoever binds it, as Android would. */
    public static AudioBookPlayerServicev2 playerService() {
        AudioBookPlayerServicev2 service =
                Robolectric.buildService(AudioBookPlayerServicev2.class).create().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioBookPlayerServicev2.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), AudioBookPlayerServicev2.class),
                service.onBind(intent));
        return service;
    }
}
