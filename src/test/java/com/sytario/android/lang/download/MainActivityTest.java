/*
 * Exercises the main screen under Robolectric. Each test builds MainActivity through launch(),
 * moves through the drawer with pick(), and reads the fragment in R.id.container through shown().
 * setUp makes sure the posts server from Host is running before any screen loads posts, and it
 * clears the static RateManager instance so an object left by an earlier test is not reused. Lists
 * fill asynchronously, so tests poll them with Host.waitFor, which idles the main looper between
 * checks. playServicesBack puts the Play services availability back to success after every test,
 * because GoogleApiAvailability.getInstance() is shared by all tests in the JVM.
 */
package com.sytario.android.lang.download;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.startapp.android.publish.StartAppAd;
import com.sytario.android.lang.ebbc.gcm.RegistrationIntentService;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.utils.TaskResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The static "instance" field is set to null by reflection, so the next RateManager lookup
        // starts from a new object rather than one whose launch history came from a previous test.
        Field instance = app.rate.RateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void playServicesBack() {
        // The second argument controls which failure path a missing service takes. In
        // withoutPlayServicesNoRegistrationStarts, true leads to an error dialog and false leads
        // only to a log line. Success with false is the state every other test expects.
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SUCCESS, false);
    }

    private static MainActivity launch() {
        // setup() runs create, start, post-create, resume and visible, so the drawer, toolbar and
        // first list fragment exist when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void pick(MainActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // The selection listener is called directly with the menu item, so the drawer never has to
        // be opened or clicked.
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        // Idling runs the fragment transaction and any work it posted, so a following shown() sees
        // the new fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static PostListFragment shown(MainActivity activity) {
        // The cast assumes every drawer entry used with it puts a PostListFragment in the
        // container. Any other fragment there would throw ClassCastException.
        return (PostListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsToolbarDrawerAndLatestPosts() throws Exception {
        final MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        // Post type 0 is the Latest list, the same pair that ends the table in
        // drawerItemsShowTheirCategory.
        assertEquals(0, shown(activity).getPostType());
        assertEquals("Latest", activity.getSupportActionBar().getTitle());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // The adapter must reach a full first page of 20 rows from the server. Requiring at least
        // one child also means layout has run, so getChildAt(0) below is not null.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0);
        assertEquals("Feeling blue", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Speak", ((TextView) list.getChildAt(0).findViewById(R.id.category)).getText().toString());
    }

    @Test
    public void drawerItemsShowTheirCategory() {
        MainActivity activity = launch();
        // Each pair holds a drawer item and the post type its list must show; the local Favorites
        // and Downloads lists use -1 and -2. titles[i] is the action bar title expected after
        // items[i], so the two arrays must stay in the same order.
        int[][] items = {
                {R.id.nav_favorite, -1}, {R.id.nav_download, -2}, {R.id.nav_six, 3},
                {R.id.nav_speak, 1}, {R.id.nav_news, 2}, {R.id.nav_drama, 5}, {R.id.nav_report, 6},
                {R.id.nav_lingo, 7}, {R.id.nav_pro, 4}, {R.id.nav_vocab, 8}, {R.id.nav_grammar, 9},
                {R.id.nav_home, 0}};
        String[] titles = {"Favorites", "Downloads", "Six Minutes", "Speak", "News", "Drama", "Report",
                "Lingo", "Pronunciation", "Vocabulary", "Grammar", "Latest"};
        for (int i = 0; i < items.length; i++) {
            pick(activity, items[i][0]);
            assertEquals(items[i][1], shown(activity).getPostType());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
        }
        // The loop ended on Latest. Picking it again must keep the same fragment object, not
        // replace it, and assertSame checks identity.
        Fragment home = shown(activity);
        pick(activity, R.id.nav_home);
        assertSame(home, shown(activity));
    }

    @Test
    public void storeLinksOpenAppPageAndPublisherSearch() {
        MainActivity activity = launch();
        pick(activity, R.id.nav_rate);
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // more-apps intent.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sytario.android.lang.download",
                rate.getDataString());
        pick(activity, R.id.nav_more_apps);
        assertEquals("http://play.google.com/store/search?q=pub:ExamplePublisher",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesDrawerFirstThenFinishes() {
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open at once, so the back press acts
        // on an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        for (int frame = 0; frame < 60; frame++) { // the drawer slides shut frame by frame
            // Each step advances looper time by 20 ms and then calls computeScroll by hand, which
            // moves the drawer one step further along its slide. Sixty steps give 1.2 s.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press must only close the drawer. Finishing happens only on the second
        // press, once no drawer is open.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsOnThirdLaunchAndRateOpensStoreAndEndsPrompt() {
        launch();
        launch();
        // The first two launches in a test must not prompt. The third launch is the first one
        // expected to show the rate dialog.
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity third = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate this app", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click handler may post work, so the looper is idled before the store intent
        // is read from the third activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.sytario.android.lang.download",
                shadowOf(third).getNextStartedActivity().getDataString());
        launch();
        // The fourth launch creates no dialog, so the latest dialog is still the one that was
        // rated.
        assertSame(dialog, ShadowDialog.getLatestDialog()); // rated: no prompt any more
    }

    @Test
    public void pushRegistrationSetsTokenFlagForTheReceiver() throws Exception {
        MainActivity activity = launch();
        // The first service the activity starts must be the registration service.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the preference can be
        // checked straight away.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("sentTokenToServer", false));
        // mActions is LocalBroadcastManager's private map from action to registered receiver
        // records. The check relies on a record's string form naming its receiver class.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> receivers = (List<?>) ((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(activity)))
                .get(RegistrationIntentService.REGISTRATION_COMPLETE);
        assertTrue(receivers.toString().contains("TokenReceiver"));
    }

    @Test
    public void withoutPlayServicesNoRegistrationStarts() {
        // Missing with true is the case that must show an error dialog and start no registration.
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SERVICE_MISSING, true);
        MainActivity activity = launch();
        assertNull(shadowOf(activity).getNextStartedService());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());

        // Missing with false must also start nothing, but it only writes "This device is not
        // supported." to MainActivity.logTag.
        GoogleApiAvailability.getInstance().setAvailability(ConnectionResult.SERVICE_MISSING, false);
        activity = launch();
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(ShadowLog.getLogsForTag(MainActivity.logTag).toString().contains("This device is not supported."));
    }

    @Test
    public void screenViewIsSentWithVersionCode() {
        MainActivity activity = launch();
        List<Map<String, String>> hits = ((LangApplication) activity.getApplication()).getTracker().getHits();
        // In the tracker's hit maps, "&cd" is the screen name and "&t" the hit type. The name
        // expected here is the class name followed by 1.
        assertEquals("MainActivity1", hits.get(0).get("&cd"));
        assertEquals("screenview", hits.get(0).get("&t"));
    }

    @Test
    public void interstitialsShowAtTheCodesOdds() {
        MainActivity activity = launch();
        int before = StartAppAd.getShownCount();
        // Each home pick is a chance for an interstitial. With 1000 tries, the accepted band of
        // 236 to 364 is centred on 300, which allows for randomness around three shows in ten.
        for (int i = 0; i < 1000; i++) {
            pick(activity, R.id.nav_home);
        }
        int drawerShows = StartAppAd.getShownCount() - before;
        assertTrue("drawer shows " + drawerShows, drawerShows > 235 && drawerShows < 365);

        before = StartAppAd.getShownCount();
        com.sytario.android.lang.ebbc.data.Post post = new com.sytario.android.lang.ebbc.data.Post();
        for (int i = 0; i < 1000; i++) {
            // Each result that carries a Post is a chance for an interstitial. The band of 146 to
            // 254 is centred on 200, about two in ten. Every call must also start PostActivity,
            // and the first started intent is checked after the loop.
            activity.onResult(1, new TaskResult(1, post));
        }
        int postShows = StartAppAd.getShownCount() - before;
        assertTrue("post shows " + postShows, postShows > 145 && postShows < 255);
        assertEquals(PostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
