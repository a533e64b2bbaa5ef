// Stand-in for Google Play Services' instance ID (push tokens), which is not served here: it hands
// out one random token per install and keeps what it was asked.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("stub_instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, android.os.Bundle extras)
            throws IOException {
        if (authorizedEntity == null || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String token = store.getString(scope + authorizedEntity, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString(scope + authorizedEntity, token).apply();
        }
        return token;
    }
}
