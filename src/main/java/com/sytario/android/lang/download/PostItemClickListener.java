/*
 * Reports the tapped row's post to the adapter's listener, reading holder.post at click time so a
 * reused holder reports its current post.
 */
package com.sytario.android.lang.download;

import android.view.View;

class PostItemClickListener implements View.OnClickListener {
    final PostAdapter owner;
    final PostViewHolder holder;

    PostItemClickListener(final PostAdapter adapter, PostViewHolder viewHolder) {
        owner = adapter;
        holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) owner.listener.onPostChanged(holder.post);
    }
}
