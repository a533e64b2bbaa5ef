/*
 * On each broadcast, reads the sentTokenToServer flag from the default shared preferences (false
 * when never stored) and logs it under MainActivity's tag; nothing else changes.
 */
package com.sytario.android.lang.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sytario.android.lang.ebbc.utils.LogUtils;

class TokenReceiver extends BroadcastReceiver {
    final MainActivity activity;

    TokenReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false);
        LogUtils.debug(MainActivity.logTag, "sentToken ok? ", sentToken);
    }
}
