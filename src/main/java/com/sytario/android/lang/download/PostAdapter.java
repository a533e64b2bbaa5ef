/*
 * Binds posts to rows that show a title, date, description, optional category and thumbnail, with
 * a separate layout for the first row. The constructor hands the adapter to an
 * EndlessScrollListener when the list uses a linear layout, and the package-private counters below
 * are kept for that listener. setPosts replaces the list and resets those counters, while
 * appendPosts adds to the current list. Row taps go through PostItemClickListener to the
 * PostListener.
 */
package com.sytario.android.lang.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.sytario.android.lang.ebbc.utils.PostListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostViewHolder> {
    private static final String TAG = LogUtils.tagFor(PostAdapter.class);
    /**
     * Counters kept for the scroll listener, which receives this adapter; setPosts resets
     * previousTotal to 0 and loading to true.
     */
    int firstVisible;
    LinearLayoutManager layoutManager;
    boolean loading = true;
    private final int layoutMode;
    private int page = 1;
    private List<Post> posts;
    int previousTotal = 0;
    final PostListener listener;
    int totalCount;
    int visibleCount;
    int visibleThreshold = 5;

    public PostAdapter(int layoutMode, RecyclerView recyclerView, List<Post> posts, PostListener listener) {
        this.layoutMode = layoutMode;
        this.posts = posts;
        this.listener = listener;
        attachScrollListener(recyclerView);
    }

    private void attachScrollListener(RecyclerView rv) {
        // Only a LinearLayoutManager, which GridLayoutManager extends, gets the scroll listener;
        // otherwise layoutManager stays null.
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            this.layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            rv.addOnScrollListener(new EndlessScrollListener(this));
        }
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) { // the first row has its own layout
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_post_row_first, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_post_row_other, parent, false);
        }
        return new PostViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        holder.post = this.posts.get(position);
        holder.titleView.setText("" + this.posts.get(position).getTitle());
        // A new formatter is built for each bound row.
        String timepast = new SimpleDateFormat("MMM dd, yyyy").format(this.posts.get(position).getPostedDate());
        holder.dateView.setText(timepast);
        holder.descriptionView.setText(this.posts.get(position).getDes());
        holder.root.setOnClickListener(new PostItemClickListener(this, holder));
        // Layout mode 1 shows the post's group title; any other mode hides the category view.
        if (this.layoutMode == 1) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setText(this.posts.get(position).getGroupTitle());
        } else {
            holder.categoryView.setVisibility(View.GONE);
        }
        // An image string containing http is fetched and cached by the image loader. Anything else
        // is read as a local file path and decoded on the main thread.
        if (this.posts.get(position).getImage().contains("http")) {
            // RGB_565 and power-of-two sampling cut memory use. Resetting the view clears a
            // recycled row's old thumbnail before the new one arrives.
            DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).delayBeforeLoading(0).cacheInMemory(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
            ImageLoader.getInstance().displayImage(this.posts.get(position).getImage(), holder.thumbnailView, options, new ThumbnailLoadingListener(this));
        } else {
            holder.thumbnailView.setImageBitmap(BitmapFactory.decodeFile(this.posts.get(position).getImage()));
        }
    }

    public void appendPosts(List<Post> posts) {
        // Adds to the list that was passed in earlier, so that list must accept additions.
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
        previousTotal = 0;
        loading = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is type 1, which gets the first-row layout.
        return position == 0 ? 1 : 2;
    }
}
