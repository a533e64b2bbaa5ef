// Stand-in for the StartApp interstitial, which is not served here: it shows nothing and counts the
// interstitials it was asked to show.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    private static int shown;
    public StartAppAd(Context context) {
    }

    public boolean showAd() {
        shown++;
        return true;
    }

    public void loadAd() {
    }

    /** How many interstitials all ads of this process have shown. */
    public static int getShownCount() {
        return shown;
    }
}
