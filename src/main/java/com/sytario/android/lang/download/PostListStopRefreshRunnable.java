/*
 * Ends the refresh spinner by reaching the fragment's swipeRefresh through the listener that
 * scheduled it.
 */
package com.sytario.android.lang.download;

class PostListStopRefreshRunnable  implements Runnable{
    final PostListRefreshListener listener;

    PostListStopRefreshRunnable(final PostListRefreshListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        listener.fragment.swipeRefresh.setRefreshing(false);
    }
}
