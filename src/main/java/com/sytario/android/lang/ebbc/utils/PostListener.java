package com.sytario.android.lang.ebbc.utils;

import com.sytario.android.lang.ebbc.data.Post;

/**
 * onReset carries no data; onPostChanged carries one Post.
 */
public interface PostListener
{
    void onReset();
    void onPostChanged(Post post);
}
