/*
 * Caches one list row's subviews, looked up by id once in the constructor, together with the
 * adapter that built it and the Post shown in the row. PostItemClickListener reads post when the
 * row is tapped.
 */
package com.sytario.android.lang.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.android.lang.ebbc.data.Post;

public class PostViewHolder extends RecyclerView.ViewHolder {
    public final View root;
    final PostAdapter owner;
    /**
     * The constructor does not set this, so it is null until assigned.
     */
    public Post post;
    public ImageView thumbnailView;
    public View loadingView;
    public final TextView titleView;
    public final TextView descriptionView;
    final TextView categoryView;
    public final TextView dateView;

    public PostViewHolder(PostAdapter adapter, final View v) {
        super(v);
        owner = adapter;
        categoryView = (TextView)v.findViewById(R.id.category);
        root = v;
        titleView = (TextView) v.findViewById(R.id.title);
        dateView = (TextView) v.findViewById(R.id.date);
        descriptionView = (TextView) v.findViewById(R.id.des);
        thumbnailView = (ImageView) v.findViewById(R.id.thumbnail);
        loadingView = v.findViewById(R.id.loadingPanel);
    }

    @Override
    public String toString() {
        // Appends the current title, in quotes, to the default ViewHolder text.
        return super.toString() + " '" + titleView.getText() + "'";
    }
}
