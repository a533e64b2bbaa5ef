// Stand-in for the StartApp ad SDK, which is not served here: there is nothing to set up.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
