// Stand-in for Google Cloud Messaging, which is not served here: only the token scope the app names.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
