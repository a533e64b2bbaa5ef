/*
 * Lists the posts being downloaded and keeps their progress current. onCreateView sets up the list
 * with an empty adapter and registers ProgressReceiver for local progress broadcasts. It then
 * either shows posts restored from saved state or starts LoadPostsTask, which reads the
 * downloading table off the main thread and hands the result back through showPosts. Broadcasts
 * land in updateProgress, which edits the shared posts list in place and refreshes the adapter.
 * The list is also written to saved state as JSON, so a re-created fragment can skip the load.
 */
package com.sytario.android.lang.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.sytario.android.lang.ebbc.utils.ResultListener;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadListFragment extends Fragment {
    private static final String TAG = LogUtils.tagFor(DownloadListFragment.class);
    /**
     * One column gives a vertical list; a larger count, such as 3, gives a grid that many columns
     * wide.
     */
    private int columnCount = 1;
    private DownloadingAdapter adapter;
    private View loadingSpinner;
    private ResultListener listener;
    /**
     * Shared with the adapter after showPosts; updateProgress changes its items in place.
     */
    private List<Post> posts;
    private RecyclerView recyclerView;
    private BroadcastReceiver progressReceiver = new ProgressReceiver(this);

    public static DownloadListFragment newInstance(int columnCount) {
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    // type 1 carries a progress value, type 0 marks the download as finished
    final void updateProgress(int postId, int type, int total) {
        // Broadcasts that arrive before the view exists, or before any posts are loaded, are
        // ignored.
        if ((this.adapter != null) && (this.posts != null) && !this.posts.isEmpty()) {
            boolean updated = false;
            // Example: post 7 with type 1 and total 42 gets progress 42 and shows as
            // 'Downloading... 42 %'. With type 0 it gets 100 and shows 'Complete'.
            if (type == 1) {
                for (Post post : this.posts) {
                    if (post.getId() == postId) {
                        post.setProgress(total);
                        updated = true;
                        break;
                    }
                }
                // Only a matching post triggers a full refresh; an id that is not in the list
                // leaves the screen as it is.
                if (updated) {
                    this.adapter.setPosts(this.posts);
                }
            } else if (type == 0) {
                for (Post post : this.posts) {
                    if (post.getId() == postId) {
                        post.setProgress(100);
                        updated = true;
                        break;
                    }
                }
                if (updated) {
                    this.adapter.setPosts(this.posts);
                }
            }
        }
    }

    /**
     * Called on the main thread by LoadPostsTask or directly from onCreateView. It needs the
     * adapter, recycler view and spinner that onCreateView builds.
     */
    void showPosts(List<Post> posts) {
        this.posts = posts;
        this.adapter.setPosts(this.posts);
        // True means loading is finished: the list is shown and the spinner hidden.
        setLoading(true);
    }

    private void setLoading(boolean loadComplete) {
        if (loadComplete) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.loadingSpinner.setVisibility(View.GONE);
            return;
        }
        this.recyclerView.setVisibility(View.GONE);
        this.loadingSpinner.setVisibility(View.VISIBLE);
    }

    private void loadDownloadingFiles() {
        LogUtils.debug(TAG, "loadAsyncDownloadingAudiofiles");
        // Hides the list and shows the spinner until showPosts runs.
        setLoading(false);
        // The task reads the downloading table in the background and calls showPosts when it is
        // done.
        new LoadPostsTask(this, 0).execute(new Void[0]);
    }

    public void reload() {
        loadDownloadingFiles();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is handed to the adapter, so taps on rows reach it.
        if (context instanceof ResultListener) {
            this.listener = (ResultListener) context;
            return;
        } else {
            throw new RuntimeException(context.toString() + " must implement ResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.columnCount = getArguments().getInt("column-count");
        }
        LogUtils.debug(TAG, "oncreate", this.columnCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout manager and adapter are set up only if the layout's list view is a
        // RecyclerView.
        View view = inflater.inflate(R.layout.fragment_abfile_list, container, false);
        LogUtils.debug(TAG, "oncreateView");
        View recyclerListView = view.findViewById(R.id.list);
        this.loadingSpinner = view.findViewById(R.id.loading_spinner);
        if (recyclerListView instanceof RecyclerView) {
            Context context = view.getContext();
            this.recyclerView = (RecyclerView) recyclerListView;
            if (this.columnCount <= 1) {
                this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                this.recyclerView.setLayoutManager(new GridLayoutManager(context, this.columnCount));
            }
            List<Post> temp = new ArrayList<>();
            LogUtils.debug(TAG, "got downloading ", temp);
            // Starts empty; the real list arrives through showPosts.
            this.adapter = new DownloadingAdapter(temp, this.listener);
            this.recyclerView.setAdapter(this.adapter);
        }
        // Registered on each view creation, dropping any earlier registration first, and
        // unregistered in onDetach.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.progressReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.progressReceiver, new IntentFilter("com.sytario.android.eaudio.audiodownlodservice"));
        // Posts restored from saved state or kept from an earlier view skip the database load
        // and are shown at once; an empty saved string falls through to loading.
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("save_json_request_list");
            if ((json != null) && !json.isEmpty()) {
                this.posts = Arrays.asList(new GsonBuilder().create().fromJson(json, Post[].class));
            }
        }
        if ((this.posts == null) || this.posts.isEmpty()) {
            loadDownloadingFiles();
        } else {
            showPosts(this.posts);
        }
        return view;
    }

    @Override
    public void onDetach() {
        LogUtils.debug(TAG, "onDetach");
        // The host is still attached here, whatever its type.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.progressReceiver);
        }
        // Cleared so the fragment keeps no reference to the detached host.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.debug(TAG, "onSAveInstanceState");
        // Posts are written with Gson as a JSON array of Post objects; when there is no list yet,
        // an empty string is stored instead.
        String jsonReq = this.posts != null ? new GsonBuilder().create().toJson(this.posts) : "";
        outState.putString("save_json_request_list", jsonReq);
        super.onSaveInstanceState(outState);
    }
}
