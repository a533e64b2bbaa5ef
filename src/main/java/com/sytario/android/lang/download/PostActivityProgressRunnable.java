/*
 * Posts the activity's progressUpdater to its handler, so the update runs on that handler's
 * thread.
 */
package com.sytario.android.lang.download;

class PostActivityProgressRunnable implements Runnable {
    final PostActivity activity;

    PostActivityProgressRunnable(final PostActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(activity.progressUpdater);
    }
}
