/*
 * Shows a refreshable, pageable list of posts of one type in a RecyclerView. The column-count
 * argument picks a linear or grid layout, and whether the type is 0 picks the adapter mode.
 * Requests go to the application's post manager with this fragment as the ResultCallback. Request
 * code 1 (first page and load-more) appends results and shows the list. Code 2 (pull-to-refresh)
 * replaces the results and stops the spinner. Post changes reported by the adapter are passed on
 * to the host's ResultListener.
 */
package com.sytario.android.lang.download;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.system.ResultCallback;
import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.sytario.android.lang.ebbc.utils.PostListener;
import com.sytario.android.lang.ebbc.utils.ResultListener;
import com.sytario.android.lang.ebbc.utils.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists posts of one type. The first page loads when the view is created, onLoadMore appends the
 * next page, and refresh replaces the content.
 */
public class PostListFragment extends Fragment implements ResultCallback,PostListener {
    static final String TAG = LogUtils.tagFor(PostListFragment.class);
    private static final String COLUMN_COUNT = "column-count";
    private static final String ARG_POST_TYPE = "type_fragment";
    private ResultListener listener;

    private PostAdapter adapter;
    /**
     * A value of 1 or less picks a linear list. Larger values pick a grid with that many columns.
     */
    private int columnCount = 1;
    /**
     * Types -1 and -2 never load past the first page. Type 0 selects adapter mode 1, and every
     * other type selects mode 2.
     */
    private int postType = 1;
    private LangApplication app;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PostListFragment() {
    }

    public static PostListFragment newInstance(int columnCount, int postType) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putInt(COLUMN_COUNT, columnCount);
        args.putInt(ARG_POST_TYPE, postType);
        fragment.setArguments(args);
        return fragment;
    }

    SwipeRefreshLayout swipeRefresh;
    private View loadMoreView;
    private View emptyView;

    /**
     * false shows the loading view in place of the list. true shows the list and hides both the
     * loading and load-more views, which is how a load-more indicator disappears.
     */
    private void setListVisible(boolean visible) {

        if (visible) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loadMoreView.setVisibility(View.GONE);

        } else {

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);


        }

    }

    final void loadPosts() {

        if (getApp() != null) {

            // Code 2 asks for the first 20 posts again, and onResult swaps them in for the current
            // content.
            getApp().getPostManager().loadPostList(this, 2, postType, 0, 20);


        }
    }

    private RecyclerView recyclerView;

    private void updateTitle() {
        // The cast assumes an AppCompatActivity host with a support action bar.
        if (getActivity() == null) return;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Post.getGroupTitleByType(postType));
    }

    private void loadFirstPage() {
        // The spinner stays up until a code 1 result arrives and setListVisible(true) runs.
        setListVisible(false);
        if (getApp() != null) {

            getApp().getPostManager().loadPostList(this,
                    1, postType, 0, 20);

        }
    }

    private LangApplication getApp() {
        // Cached on first use once attached. Before attach it stays null and every load call is
        // skipped.
        if ((app == null) && (getActivity() != null)) {
            app = (LangApplication) getActivity().getApplication();
        }
        return app;
    }

    @Override
    public void onLoadMore() {
        LogUtils.debug(TAG, "onLoadMore ");
        if ((postType == -2) || (postType == -1)) {
            return;
        }
        loadMoreView.setVisibility(View.VISIBLE);

        if (getApp() != null) {
            // Paging by item count: with 20 posts shown, the next request asks for 20 starting at
            // index 20.
            int startIndex = adapter.getItemCount();
            LogUtils.debug(TAG, "do loadmore ", startIndex);
            getApp().getPostManager().loadPostList(this,
                    1, postType, startIndex, 20);
        }
    }

    @Override
    public void onPostChanged(Post post) {
        if (listener != null) {
            // listener is cleared in onDetach, so changes reported after that go nowhere.
            listener.onResult(1,new TaskResult(1,post));
        }

    }

    public int getPostType() {
        return postType;
    }

    @Override
    public void onResult(int code, Object result) {
        // Only the system TaskResult type is accepted. Anything else, including null, is dropped.
        if ((result == null) || (!(result instanceof com.sytario.android.lang.ebbc.system.TaskResult)))
            return;
        com.sytario.android.lang.ebbc.system.TaskResult taskResult =
                (com.sytario.android.lang.ebbc.system.TaskResult) result;
        switch (code) {
            case 1:
                // Only a TaskResult code of 1 is acted on. Other codes leave the list unchanged.
                if (taskResult.getCode() == 1) {
                    final List<Post> loadedPosts = (List<Post>) taskResult.getPayload();
                    LogUtils.debug(TAG, "got posts ", loadedPosts.size());

                    // A result that arrives before onCreateView has built the adapter is
                    // discarded.
                    if (adapter != null) {
                        adapter.appendPosts(loadedPosts);
                        setListVisible(true);

                    }
                }
                break;
            case 2:
                if (taskResult.getCode() == 1) {
                    final List<Post> loadedPosts = (List<Post>) taskResult.getPayload();
                    LogUtils.debug(TAG, "got posts ", loadedPosts.size());

                    if (adapter != null) {
                        adapter.setPosts(loadedPosts);
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }

                    }
                }
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ResultListener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof ResultListener) {
            listener = (ResultListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(COLUMN_COUNT);
            postType = getArguments().getInt(ARG_POST_TYPE);

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new PostListRefreshListener(this));
        loadMoreView = view.findViewById(R.id.loadmore_view);
        loadMoreView.setVisibility(View.GONE);
        // The loading_spinner view serves as the empty view that setListVisible toggles.
        emptyView = view.findViewById(R.id.loading_spinner);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        if (postType == 0) {
            adapter = new PostAdapter(1, recyclerView, (new ArrayList<Post>()), this);
        } else {
            adapter = new PostAdapter(2, recyclerView, (new ArrayList<Post>()), this);
        }
        recyclerView.setAdapter(adapter);
        // The first page is requested as soon as the view exists.
        loadFirstPage();
        updateTitle();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


}
