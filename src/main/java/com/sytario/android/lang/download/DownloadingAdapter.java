/*
 * Binds the list of downloading posts to rows that show a title and a status line. Each bound row
 * gets two listeners, which report the row's post to the shared ResultListener.
 */
package com.sytario.android.lang.download;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.ResultListener;

import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingViewHolder> {
    final ResultListener listener;
    private List<Post> posts;

    public DownloadingAdapter(List<Post> posts, ResultListener listener) {
        this.posts = posts;
        this.listener = listener;
    }

    @Override
    public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadingViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_downloading_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadingViewHolder holder, int position) {
        holder.post = this.posts.get(position);
        holder.titleView.setText(holder.post.getTitle());
        int progress = this.posts.get(position).getProgress();
        // Status comes from progress: 0 or below reads Downloading, 100 or more reads Complete,
        // and 42 reads 'Downloading... 42 %'.
        String status = progress <= 0 ? "Downloading" : progress >= 100 ? "Complete" : "Downloading... " + progress + " %";
        holder.statusView.setText(status);
        // Both send request code 3: the cancel icon sends result code 1, and a tap anywhere else
        // on the row sends result code 2.
        holder.cancelButton.setOnClickListener(new ItemDeleteListener(this, holder));
        holder.rootView.setOnClickListener(new ItemCancelListener(this, holder));
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
        // Redraws every row, so each progress update rebinds the whole list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }
}
