/*
 * Drives RateManager through launches and stored times to check when its prompt may show, and
 * checks that the dialog's "later" button, turning the prompt off, and forceShow change the
 * result. The thresholds are 3 launches, 2 days since the first launch, and a 1-day remind
 * interval. Times are moved by writing past values straight into the preference keys that
 * RatePreferences reads.
 */
package app.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> choices = new ArrayList<>();
    private RateManager manager;

    @Before
    public void setUp() throws Exception {
        // Clears RateManager's static instance through reflection. getInstance then builds a new
        // manager, so settings and the callback are not carried over from another test.
        Field instance = RateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = RateManager.getInstance(context).setDaysUntilPrompt(2).setLaunchesUntilPrompt(3)
                .setRemindIntervalDays(1).setCallback(choices::add);
    }

    /**
     * Writes a time the given number of whole days before now. Two days gives now minus 172800000
     * ms.
     */
    private void daysAgo(String key, int days) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(key, System.currentTimeMillis() - days * DAY).apply();
    }

    @Test
    public void launchAndDayThresholds() {
        manager.onLaunch();
        manager.onLaunch();
        daysAgo("rate_first_launch_time", 2);
        // At this point there are 2 launches and 2 days since the first launch. The launch count
        // is still below 3, so the prompt is not due.
        assertFalse(manager.shouldShow());
        manager.onLaunch();
        assertTrue(manager.shouldShow());
        daysAgo("rate_first_launch_time", 1);
        // Now there are 3 launches but only 1 day since the first launch, which is below the 2-day
        // threshold.
        assertFalse(manager.shouldShow());
        manager.onLaunch();
        // A further launch must not reset the first-launch time. It stays about one day back,
        // within 5 seconds.
        assertEquals(System.currentTimeMillis() - DAY, RatePreferences.getFirstLaunchTime(context), 5000);
    }

    @Test
    public void laterWaitsTheRemindIntervalAndDisabledNeverShows() {
        for (int i = 0; i < 3; i++) {
            manager.onLaunch();
        }
        daysAgo("rate_first_launch_time", 3);
        assertTrue(manager.shouldShow());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(RateManager.showIfNeeded(activity));
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the queued main-looper work so the button's listener has run before choices is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_NEUTRAL, (int) choices.get(0));
        assertFalse(manager.shouldShow());
        // Moves the remind time back by one full interval, which makes the prompt due again.
        daysAgo("rate_remind_time", 1);
        assertTrue(manager.shouldShow());

        RatePreferences.setShowEnabled(context, false);
        assertFalse(RateManager.showIfNeeded(activity));
        // forceShow makes the prompt show even though it is turned off.
        manager.setForceShow(true);
        assertTrue(RateManager.showIfNeeded(activity));
    }
}
