/*
 * Asks the adapter's listener for more items when scrolling nears the list's end, and keeps all
 * the paging state in the adapter's own fields.
 */
package com.sytario.android.lang.download;

import android.support.v7.widget.RecyclerView;

class EndlessScrollListener extends RecyclerView.OnScrollListener {
    final PostAdapter adapter;

    EndlessScrollListener(PostAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        adapter.visibleCount = recyclerView.getChildCount();
        adapter.totalCount = adapter.layoutManager.getItemCount();

        adapter.firstVisible = adapter.layoutManager.findFirstVisibleItemPosition();

        // A pending load ends once the item count grows. For example, a previousTotal of 20 rising
        // to a totalCount of 30 clears loading.
        if (adapter.loading) {
            if (adapter.totalCount > adapter.previousTotal) {
                adapter.loading = false;
                adapter.previousTotal = adapter.totalCount;
            }
        }

        // With 30 items, 5 visible and a threshold of 5, this fires once firstVisible reaches 20,
        // and loading blocks any repeat until the count grows.
        if (!adapter.loading
                && (adapter.totalCount - adapter.visibleCount) <= adapter.firstVisible + adapter.visibleThreshold
                && adapter.listener != null) {
            //load more
            adapter.listener.onLoadMore();
            adapter.loading = true;
        }
    }
}
