package com.sytario.android.lang.download;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts stubs/posts_server.py once per test JVM on a free port, points the app's
 * "posts.server" setting at it, and waits on work that other threads hand to the main looper.
 */
public final class PostsServer {

    private PostsServer() {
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
}
