/*
 * Checks that PostsCallback passes only a reply whose stat is "ok" to the fetcher's listener.
 * Errors, null JSON, a missing stat and "fail" send nothing. An ok reply yields one TaskResult of
 * code 1 whose list ends at the first post that fails to parse.
 */
package com.sytario.android.lang.ebbc.system;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytario.android.lang.ebbc.data.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PostsCallbackTest {

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void onlyOkRepliesReachTheListenerWithThePostsBeforeABadOne() {
        final List<Object> results = new ArrayList<>();
        IonPostFetcher fetcher = new IonPostFetcher(RuntimeEnvironment.getApplication(),
                (requestId, result) -> results.add(result));
        PostsCallback callback = new PostsCallback(fetcher, 5);

        callback.onCompleted(new Exception("no route"), null);
        callback.onCompleted(null, null);
        callback.onCompleted(null, json("{\"posts\":[]}"));
        callback.onCompleted(null, json("{\"stat\":\"fail\",\"posts\":[{\"id\":1}]}"));
        assertTrue(results.isEmpty());

        // Post 1 parses; the string id "x" stops parsing, so post 3 is dropped and one post
        // remains.
        callback.onCompleted(null, json("{\"stat\":\"ok\",\"posts\":[{\"id\":1,\"title\":\"a\"},{\"id\":\"x\"},{\"id\":3}]}"));
        assertEquals(1, results.size());
        TaskResult result = (TaskResult) results.get(0);
        assertEquals(1, result.getCode());
        @SuppressWarnings("unchecked")
        List<Post> posts = (List<Post>) result.getPayload();
        assertEquals(1, posts.size());
        assertEquals("a", posts.get(0).getTitle());
    }
}
