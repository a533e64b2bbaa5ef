/*
 * Receives the outcome of a rating prompt and only logs the returned value under MainActivity's
 * class name.
 */
package com.sytario.android.lang.download;

import android.util.Log;

import app.rate.RateCallback;

class ProgressLogListener implements RateCallback {
    final MainActivity activity;

    ProgressLogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRateResult(int which) {
        Log.d(MainActivity.class.getName(), Integer.toString(which));
    }
}
