// Stand-in for Google Play Services' availability check, which is not served here. Play Services
// count as available unless a test calls setAvailability with another code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private int availability = ConnectionResult.SUCCESS;
    private boolean resolvable;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** For tests: the code isGooglePlayServicesAvailable answers, and whether it can be fixed. */
    public void setAvailability(int code, boolean userResolvable) {
        availability = code;
        resolvable = userResolvable;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS && resolvable;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
