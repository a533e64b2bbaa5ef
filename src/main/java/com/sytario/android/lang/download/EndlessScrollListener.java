package com.sytario.android.lang.download;

import android.support.v7.widget.RecyclerView;

/**
 * Calls the adapter listener's onReset (load more) when the list nears its end. It then blocks further
 * calls until the layout manager's item count grows.
 */
class EndlessScrollListener extends RecyclerView.OnScrollListener {
    final PostAdapter helper;

    EndlessScrollListener(PostAdapter adapter) {
        helper = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        helper.totalCount = recyclerView.getChildCount();
        helper.firstVisible = helper.layoutManager.getItemCount();

        helper.visibleCount = helper.layoutManager.findFirstVisibleItemPosition();

        // loading clears only once the item count exceeds previousTotal, so each growth of the
        // list allows one onLoadMore.
        if (helper.loading) {
            if (helper.firstVisible > helper.previousTotal) {
                helper.loading = false;
                helper.previousTotal = helper.firstVisible;
            }
        }

        if (!helper.loading
                && (helper.firstVisible - helper.totalCount) <= helper.visibleCount + helper.visibleThreshold
                && helper.listener != null) {
            //load more
            helper.listener.onReset();
            helper.loading = true;
        }
    }
}
