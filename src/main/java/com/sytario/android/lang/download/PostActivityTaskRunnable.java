/*
 * Calls the activity's updateProgress each time it is run.
 */
package com.sytario.android.lang.download;

class PostActivityTaskRunnable implements Runnable {
    final PostActivity activity;

    PostActivityTaskRunnable(final PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateProgress();
    }
}
