/*
 * Checks that PostManager requests read the right table and that requests finding nothing call
 * back with nothing at all. Post 7 goes into the post table and post 8 into the favorites table,
 * and all callbacks are gathered in order. The test waits for request 8, which is issued last. It
 * expects the answers 3, 5 and 6 to be in by then and requests 4 and 7 never to answer.
 */
package com.sytario.android.lang.ebbc.system;

import com.sytario.android.lang.download.Host;
import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.forum.store.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadTaskTest {

    /**
     * Only id and title are set, enough for the lookups and id checks below.
     */
    private static Post post(int id) {
        Post post = new Post();
        post.setId(id);
        post.setTitle("post " + id);
        return post;
    }

    @Test
    public void requestTypesReadTheirTablesAndMissesSendNothing() throws Exception {
        LangApplication app = (LangApplication) RuntimeEnvironment.getApplication();
        DatabaseHelper db = app.getDataStore().getDatabaseHelper();
        db.getPostTable().insertPost(post(7));
        db.getFavorTable().insertPost(post(8));
        final List<Integer> ids = new ArrayList<>();
        final List<TaskResult> results = new ArrayList<>();
        ResultCallback callback = (requestId, result) -> {
            ids.add(requestId);
            results.add((TaskResult) result);
        };

        PostManager manager = app.getPostManager();
        manager.loadPost(3, 7, callback);
        manager.loadPost(4, 99, callback);
        // List type -2 reads the favorites table, giving [8]; type -1 on the next line reads the
        // post table, giving [7].
        manager.loadPostList(callback, 5, -2, 0, 20);
        manager.loadPostList(callback, 6, -1, 0, 20);
        // A request type of 42 with a null payload matches no case and must send nothing.
        new LoadTask(manager, app, 7, callback).execute(new TaskRequest(42, null));
        manager.loadPost(8, 7, callback);
        Host.waitFor(() -> ids.contains(8));

        assertEquals(List.of(3, 5, 6, 8), ids);
        // A single-post load answers with code 2 and the Post as payload; list loads answer with
        // code 1.
        assertEquals(2, results.get(0).getCode());
        assertEquals(7, ((Post) results.get(0).getPayload()).getId());
        assertEquals(1, results.get(1).getCode());
        assertEquals(List.of(7), ids(results.get(1)));
        assertEquals(List.of(8), ids(results.get(2)));
    }

    /**
     * Assumes the payload is a list of Post; any other element throws ClassCastException.
     */
    private static List<Integer> ids(TaskResult result) {
        List<Integer> ids = new ArrayList<>();
        for (Object post : (List<?>) result.getPayload()) {
            ids.add(((Post) post).getId());
        }
        return ids;
    }
}
