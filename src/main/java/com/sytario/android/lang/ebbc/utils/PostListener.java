package com.sytario.android.lang.ebbc.utils;

import com.sytario.android.lang.ebbc.data.Post;

/**
 * onLoadMore carries no data; onPostChanged carries one Post.
 */
public interface PostListener
{
    void onLoadMore();
    void onPostChanged(Post post);
}
