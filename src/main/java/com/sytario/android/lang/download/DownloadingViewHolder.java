/*
 * Holds the views of one downloading row and the post last bound to it, which the row's click
 * listeners read when tapped.
 */
package com.sytario.android.lang.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.android.lang.ebbc.data.Post;

public class DownloadingViewHolder extends RecyclerView.ViewHolder {
    final DownloadingAdapter adapter;
    public final ImageView cancelButton;
    public final ImageView downloadButton;
    /**
     * Replaced on each bind, so after recycling it names the post the row now shows.
     */
    public Post post;
    public final View rootView;
    public final TextView statusView;
    public final TextView titleView;

    public DownloadingViewHolder(DownloadingAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.rootView = view;
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.statusView = (TextView) view.findViewById(R.id.status);
        this.downloadButton = (ImageView) view.findViewById(R.id.download);
        this.cancelButton = (ImageView) view.findViewById(R.id.cancel);
    }

    @Override
    public String toString() {
        // Appends the status text, for example 'Complete', to the default description.
        return super.toString() + " '" + this.statusView.getText() + "'";
    }
}
