/*
 * Keeps the rate prompt's counters and flags in the default SharedPreferences, under four fixed
 * keys. Each setter writes with apply(), so the new value can be read at once while the disk write
 * finishes later.
 */
package app.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * What RateManager remembers between launches, in the app's preferences.
 */
final class RatePreferences {

    /**
     * RateManagerTest writes the first-launch and remind keys directly, so renaming any key also
     * means changing those tests.
     */
    private static final String KEY_LAUNCH_COUNT = "rate_launch_count";
    private static final String KEY_FIRST_LAUNCH = "rate_first_launch_time";
    private static final String KEY_REMIND_TIME = "rate_remind_time";
    private static final String KEY_SHOW_ENABLED = "rate_show_enabled";

    private RatePreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A first launch is detected by a stored time of 0, which is the default before
     * setFirstLaunchTime has ever run.
     */
    static boolean isFirstLaunch(Context context) {
        return getFirstLaunchTime(context) == 0;
    }

    static long getFirstLaunchTime(Context context) {
        return prefs(context).getLong(KEY_FIRST_LAUNCH, 0);
    }

    /**
     * Stores the wall-clock time in milliseconds since the epoch, which is the unit
     * RateManagerTest uses to move it back by whole days.
     */
    static void setFirstLaunchTime(Context context) {
        prefs(context).edit().putLong(KEY_FIRST_LAUNCH, new Date().getTime()).apply();
    }

    static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    static void setLaunchCount(Context context, int launches) {
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, launches).apply();
    }

    /** 0 until "later" is chosen once. */
    static long getRemindTime(Context context) {
        return prefs(context).getLong(KEY_REMIND_TIME, 0);
    }

    static void setRemindTime(Context context) {
        prefs(context).edit().putLong(KEY_REMIND_TIME, new Date().getTime()).apply();
    }

    static boolean isShowEnabled(Context context) {
        // Defaults to true, so the prompt stays allowed until a rate or never choice turns it off.
        return prefs(context).getBoolean(KEY_SHOW_ENABLED, true);
    }

    static void setShowEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SHOW_ENABLED, enabled).apply();
    }
}
