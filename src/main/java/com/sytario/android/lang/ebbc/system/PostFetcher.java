/*
 * Base fetcher that keeps the context and result listener for subclasses. Its fetchPosts does
 * nothing, so a subclass such as IonPostFetcher must override it to load posts.
 */
package com.sytario.android.lang.ebbc.system;

import android.content.Context;

/**
 * A component for performing queries
 */
public class PostFetcher  {
    private final Context context;
    private final ResultCallback listener;

    public PostFetcher(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchPosts(int requestId, int groupId, int start, int limit) {

    }

    public Context getContext() {
        return context;
    }

    public ResultCallback getListener() {
        return listener;
    }
}
