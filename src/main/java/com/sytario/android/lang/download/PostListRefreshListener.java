/*
 * On pull-to-refresh, reloads the first page through the fragment. It also schedules
 * PostListStopRefreshRunnable for 5000 ms later, so the spinner stops even if no code 2 result
 * ever returns.
 */
package com.sytario.android.lang.download;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sytario.android.lang.ebbc.utils.LogUtils;

class PostListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final PostListFragment fragment;

    PostListRefreshListener(final PostListFragment pf) {
        this.fragment = pf;
    }

    @Override
    public void onRefresh() {
        LogUtils.debug(PostListFragment.TAG, "onRefresh()");
        fragment.loadPosts();
        new Handler().postDelayed(new PostListStopRefreshRunnable(this), 5000);
    }
}
