/*
 * Gets this install's push token on the IntentService worker thread and records the result in the
 * default SharedPreferences. Success stores the token and sets the flag to true; an IOException
 * only sets the flag to false. Either way REGISTRATION_COMPLETE is then broadcast inside the app,
 * so listeners learn the outcome by reading the flag.
 */
package com.sytario.android.lang.ebbc.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.sytario.android.lang.download.R;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.io.IOException;

/**
 * Gets this install's push token, records it and whether that worked under "sentTokenToServer",
 * then broadcasts REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    private static final String TAG = LogUtils.tagFor(RegistrationIntentService.class);

    public RegistrationIntentService() {
        // The name given to IntentService is used for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken blocks while it talks to the network, which is allowed here because
            // onHandleIntent runs off the main thread.
            String token = InstanceID.getInstance(this).getToken(
                    getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            LogUtils.info(TAG, "GCM Registration Token: ", token);
            // The token and the true flag are written in one edit, so a reader never sees the flag
            // set without the new token.
            preferences.edit().putString("token", token).putBoolean("sentTokenToServer", true).apply();
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, e, "Failed to complete token refresh");
            // A token stored by an earlier run is left in place. Only the flag says that this
            // attempt failed.
            preferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // The broadcast is sent on both paths, so waiting screens are always released.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(REGISTRATION_COMPLETE));
    }
}
