/*
 * Reports a tap on a downloading row to the adapter's listener, with request code 3, result code 2
 * and the row's post.
 */
package com.sytario.android.lang.download;

import android.view.View;

import com.sytario.android.lang.ebbc.utils.TaskResult;

class ItemCancelListener implements View.OnClickListener {
    final DownloadingAdapter adapter;
    final DownloadingViewHolder holder;

    ItemCancelListener(DownloadingAdapter adapter, DownloadingViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            // holder.post is read at tap time, so it is whatever post the row shows at that
            // moment.
            this.adapter.listener.onResult(3, new TaskResult(2, this.holder.post));
        }
    }
}
