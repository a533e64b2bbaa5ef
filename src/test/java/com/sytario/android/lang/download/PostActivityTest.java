/*
 * Tests the post screen: the sections built from a post, the favourites dialog, and dictionary
 * lookups from the main menu and from selected text. setUp starts the stub posts server and
 * registers the player service, because the post screen binds to it as it opens. open and build
 * are also used by PlayerTest and PostScreenRulesTest. build sets up the shared ImageLoader once,
 * then hands the post to PostActivity as JSON in its intent. Most steps idle the main looper so
 * that fragment transactions and click handlers have run before the test checks their result.
 */
package com.sytario.android.lang.download;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.forum.store.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.playerService();
    }

    /** Opens the post screen; the app reaches it after MainActivity has set up the ImageLoader. */
    static PostActivity open(Post post) {
        return build(post).setup().get();
    }

    static ActivityController<PostActivity> build(Post post) {
        // ImageLoader is a process-wide singleton. The guard lets many tests in one JVM call build
        // while it is set up only once.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        // The screen receives the post only as its JSON in the "arg_json" extra, so anything not
        // in that JSON does not reach the screen.
        Intent intent = new Intent().putExtra("arg_json", post.getJson());
        return Robolectric.buildActivity(PostActivity.class, intent);
    }

    private static String text(PostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedRowOpensThePostWithItsSections() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // Row 1 is clicked below, so at least two rows must be laid out.
        Host.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        // The click only records the intent, and the test then builds PostActivity from that same
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());

        final PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        assertEquals("Storms close schools",
                ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("Feb 09, 2026", text(activity, R.id.txtDate));
        assertEquals("News", text(activity, R.id.txtSection));
        assertEquals("Transcript", text(activity, R.id.txtSectionTitle1));
        assertEquals("Heavy storms have forced schools to close across the region.", text(activity, R.id.txtSectionDetail1));
        Spanned transcript = (Spanned) ((TextView) activity.findViewById(R.id.txtSectionDetail1)).getText();
        // Two StyleSpans are expected in the transcript, one for each bolded run of text.
        assertEquals(2, transcript.getSpans(0, transcript.length(), StyleSpan.class).length);
        assertEquals("Vocabulary", text(activity, R.id.txtSectionTitle2));
        assertTrue(text(activity, R.id.txtSectionDetail2).startsWith("storms\nstrong winds and rain"));
        assertEquals(View.GONE, activity.findViewById(R.id.section3).getVisibility());
        // The section holding the video stays visible because a network is present by default.
        // PostScreenRulesTest hides it by removing the network.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.section).getVisibility());
        // The page was loaded as Base64 data, so it is decoded as UTF-8 before checking for the
        // embed path with the video id.
        String page = new String(Base64.decode(shadowOf((WebView) activity.findViewById(R.id.webView))
                .getLastLoadData().data, Base64.DEFAULT), "UTF-8");
        assertTrue(page.contains("/embed/aBcD123xYz?"));
        final ImageView backdrop = (ImageView) activity.findViewById(R.id.backdrop);
        // ImageLoader fills the backdrop asynchronously, so the test polls until a drawable
        // appears.
        Host.waitFor(() -> backdrop.getDrawable() != null);
    }

    @Test
    public void fabDialogAddsAndRemovesFavouriteAndFavoritesListShowsThem() throws Exception {
        List<Post> posts = Host.posts(3);
        PostActivity activity = open(posts.get(0));
        DatabaseHelper db = ((LangApplication) activity.getApplication()).getDataStore().getDatabaseHelper();

        activity.findViewById(R.id.fab_control).performClick();
        idle();
        // The floating button shows the dialog under the tag "dialog_fragment". It is looked up
        // again after each click because every click creates a new dialog.
        DownloadFavorDialog dialog = (DownloadFavorDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        assertEquals("Add Favorite", ((TextView) dialog.getView().findViewById(R.id.tv_favor)).getText().toString());
        dialog.getView().findViewById(R.id.layout_favor).performClick();
        idle();
        assertTrue(db.isFavorite(posts.get(0).getId()));

        activity.findViewById(R.id.fab_control).performClick();
        idle();
        dialog = (DownloadFavorDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        // The label follows the stored state: once the post is a favourite, the same row removes
        // it.
        assertEquals("Remove Favorite", ((TextView) dialog.getView().findViewById(R.id.tv_favor)).getText().toString());
        dialog.getView().findViewById(R.id.layout_favor).performClick();
        idle();
        assertFalse(db.isFavorite(posts.get(0).getId()));

        // The first post was added and then removed, and the third is added. The Favorites list
        // must then hold exactly that one post.
        PostActivity second = open(posts.get(2));
        second.findViewById(R.id.fab_control).performClick();
        idle();
        ((DownloadFavorDialog) second.getSupportFragmentManager().findFragmentByTag("dialog_fragment"))
                .getView().findViewById(R.id.layout_favor).performClick();
        idle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_favorite));
        idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // The adapter may still be null before the first load, so it is checked before its count.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(posts.get(2).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void dictionaryLooksUpTypedAndSelectedWords() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_dicts);
        idle();
        DictsDialogFragment dicts = (DictsDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_fragment_dicts");
        EditText input = (EditText) dicts.getView().findViewById(R.id.txt_words);
        WebView web = (WebView) dicts.getView().findViewById(R.id.webView);

        // Input is trimmed and lowercased, and inner spaces become underscores: "  Ice cream " is
        // looked up as ice_cream.
        input.setText("  Ice cream ");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://dicts.mipmem.com/en_en/ice_cream", shadowOf(web).getLastLoadedUrl());
        input.setText("Apple");
        dicts.getView().findViewById(R.id.iv_submit).performClick();
        assertEquals("http://dicts.mipmem.com/en_en/apple", shadowOf(web).getLastLoadedUrl());
        // Input of spaces only loads nothing with either Enter or the submit icon, so the last URL
        // is still the apple lookup.
        input.setText("   ");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        dicts.getView().findViewById(R.id.iv_submit).performClick();
        assertEquals("http://dicts.mipmem.com/en_en/apple", shadowOf(web).getLastLoadedUrl());

        PostActivity activity = open(Host.posts(3).get(0));
        TextView transcript = (TextView) activity.findViewById(R.id.txtSectionDetail3);
        int start = transcript.getText().toString().indexOf("daily routine");
        // The selection must cover the phrase before the action mode starts, because the
        // dictionary item looks up the selected text.
        Selection.setSelection((Spannable) transcript.getText(), start, start + "daily routine".length());
        ActionMode.Callback callback = transcript.getCustomSelectionActionModeCallback();
        ActionMode mode = transcript.startActionMode(callback);
        assertNotNull(mode);
        // The menu click is passed straight to the callback, which must open the dictionary dialog
        // on the post screen with the phrase, spaces turned into an underscore.
        callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_dicts));
        idle();
        dicts = (DictsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_dicts");
        assertEquals("http://dicts.mipmem.com/en_en/daily_routine",
                shadowOf((WebView) dicts.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
