/*
 * Checks PostActivity's text rules and section layout, and DownloadingAdapter's status text.
 * vocabularyListHighlightAndVideoId calls the helper methods on an activity made with new and
 * never started. The other PostActivity tests fetch posts of a given type from the stub server,
 * change fields where needed, and open them through PostActivityTest.open.
 */
package com.sytario.android.lang.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytario.android.lang.ebbc.data.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostScreenRulesTest {

    @Test
    public void vocabularyListHighlightAndVideoId() {
        PostActivity activity = new PostActivity();
        // Entries are split on "|", and each word from its meaning on "~". A word with no meaning
        // still gets its line breaks. A string with a single entry, as below, gives "".
        assertEquals("<b>cat</b><br />a pet<br /><br /><b>dog</b><br /><br /><br />", activity.toHtmlList("cat~a pet|dog"));
        assertEquals("", activity.toHtmlList("cat~a pet"));
        // Each vocabulary word, the part before "~", is bolded wherever it appears in the text.
        assertEquals("a <b>cat</b> <b>sat</b>", activity.highlightVocabulary("a cat sat", "cat~x|sat"));
        // The id is taken after "v=", after "/embed/", or from the last path segment. It ends at
        // "&", "?" or "#". A link that matches none of these gives "".
        assertEquals("abc123", activity.extractVideoId("https://www.youtube.com/watch?v=abc123&t=5"));
        assertEquals("xyz", activity.extractVideoId("https://www.youtube.com/embed/xyz?rel=0"));
        assertEquals("77", activity.extractVideoId("https://vimeo.com/videos/77#t=1"));
        assertEquals("", activity.extractVideoId("https://example.com/clip"));
    }

    @Test
    public void sectionsFollowTheTypeAndVideoNeedsANetwork() throws Exception {
        Post speak = Host.posts(1).get(0);
        Post news = Host.posts(2).get(0);
        Host.playerService();
        PostActivity activity = PostActivityTest.open(speak);
        // A Speak post, type 1, hides the first section title and shows the summary and then the
        // dialogue as its two texts.
        assertEquals(View.GONE, activity.findViewById(R.id.txtSectionTitle1).getVisibility());
        assertEquals(speak.getSummary(), text(activity, R.id.txtSectionDetail1));
        assertEquals("A: You look a bit down. B: Yes, I am feeling blue today.", text(activity, R.id.txtSectionDetail2));
        assertEquals(View.GONE, activity.findViewById(R.id.section3).getVisibility());

        // Removing the active network makes the next screen open as offline, and then the video
        // section must be hidden.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = PostActivityTest.open(news);
        assertEquals(View.GONE, activity.findViewById(R.id.section).getVisibility());
    }

    @Test
    public void missingTextsAndImageOpenAsEmptySections() throws Exception {
        Post news = Host.posts(2).get(0);
        // Null transcript, vocabulary and image must open as empty texts instead of failing.
        news.setTranscript(null);
        news.setVocabulary(null);
        news.setImage(null);
        Post vocab = Host.posts(8).get(0);
        vocab.setVocabulary(null);
        vocab.setSummary(null);
        Host.playerService();
        PostActivity activity = PostActivityTest.open(news);
        assertEquals("", text(activity, R.id.txtSectionDetail1));
        assertEquals("", text(activity, R.id.txtSectionDetail2));
        activity = PostActivityTest.open(vocab);
        assertEquals("", text(activity, R.id.txtSectionDetail1));
        assertEquals("", text(activity, R.id.txtSectionDetail2));
        // A Vocabulary post, type 8, still fills its third section when its vocabulary and summary
        // are null.
        assertTrue(text(activity, R.id.txtSectionDetail3).length() > 0);
    }

    @Test
    public void queueRowsReadTheirProgress() {
        List<Post> posts = new ArrayList<>();
        int[] progress = {-1, 0, 42, 100, 150};
        for (int p : progress) {
            Post post = new Post();
            post.setProgress(p);
            posts.add(post);
        }
        DownloadingAdapter adapter = new DownloadingAdapter(posts, null);
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // Progress -1 and 0 read "Downloading", 42 shows its percentage, and both 100 and 150 read
        // "Complete".
        String[] expected = {"Downloading", "Downloading", "Downloading... 42 %", "Complete", "Complete"};
        for (int i = 0; i < expected.length; i++) {
            DownloadingViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(expected[i], holder.statusView.getText().toString());
        }
    }

    private static String text(PostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
