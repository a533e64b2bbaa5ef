/*
 * Reports a tap on a row's cancel icon with request code 3, result code 1 and the row's current
 * post. Nothing is sent when the adapter has no listener.
 */
package com.sytario.android.lang.download;

import android.view.View;

import com.sytario.android.lang.ebbc.utils.TaskResult;

class ItemDeleteListener implements View.OnClickListener {
    final DownloadingAdapter adapter;
    final DownloadingViewHolder holder;

    ItemDeleteListener(DownloadingAdapter adapter, DownloadingViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onResult(3, new TaskResult(1, this.holder.post));
        }
    }
}
