/*
 * Checks that the post, favorites and downloading tables round-trip a post, keep the first row of
 * a repeated id, and drop id 0. Rows are compared through getJson, so every field counts.
 * DatabaseHelper's hasPost and isFavorite are checked against the post and favorites tables.
 */
package com.sytario.android.lang.forum.store;

import com.sytario.android.lang.ebbc.data.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    /**
     * Every field gets a value derived from the id, and the post time is above the int range, so a
     * lost or truncated column changes the JSON.
     */
    private static Post post(int id, String title) {
        Post post = new Post();
        post.setId(id);
        post.setAudio("a" + id);
        post.setDes("d" + id);
        post.setImage("i" + id);
        post.setPdf("p" + id);
        post.setType(4);
        post.setSummary("s" + id);
        post.setTitle(title);
        post.setTranscript("t" + id);
        post.setVocabulary("v" + id);
        post.setPostTime(1234567890123L);
        post.setVideo("w" + id);
        return post;
    }

    @Test
    public void eachTableRoundTripsKeepsTheFirstOfAnIdAndSkipsIdZero() {
        // A new DatabaseProvider over the Robolectric application supplies the helper and its
        // tables.
        DatabaseHelper db = new DatabaseProvider(RuntimeEnvironment.getApplication()).getDatabaseHelper();
        Post post = post(5, "first");

        db.getPostTable().insertPost(post);
        db.getPostTable().insertPost(post(5, "second"));
        db.getPostTable().insertPost(post(0, "zero"));
        // The second insert of id 5 must not replace "first", and the id 0 insert must add no row,
        // so one post remains.
        assertEquals(post.getJson(), db.getPostTable().getPost(5).getJson());
        assertEquals(1, db.getPostTable().getAllPosts().size());
        assertTrue(db.hasPost(5));
        db.getPostTable().deletePost(5);
        assertNull(db.getPostTable().getPost(5));

        db.getFavorTable().insertPost(post);
        db.getFavorTable().insertPost(post(5, "second"));
        assertEquals(post.getJson(), db.getFavorTable().getPost(5).getJson());
        assertEquals(1, db.getFavorTable().getAllPosts().size());
        db.getFavorTable().deletePost(5);
        // isFavorite reads the favorites table, so it turns false once post 5 is deleted there.
        assertFalse(db.isFavorite(5));

        db.getDownloadingTable().insertPost(post);
        db.getDownloadingTable().insertPost(post(5, "second"));
        db.getDownloadingTable().insertPost(post(0, "zero"));
        // The downloading queue keeps the same rules: one row for id 5 holding the first version,
        // with id 0 skipped.
        List<Post> queue = db.getDownloadingTable().getAllPosts();
        assertEquals(1, queue.size());
        assertEquals(post.getJson(), queue.get(0).getJson());
        db.getDownloadingTable().deletePost(5);
        assertTrue(db.getDownloadingTable().getAllPosts().isEmpty());
    }
}
