/*
 * Passes the post id, type and total from each local progress broadcast to
 * DownloadListFragment.updateProgress.
 */
package com.sytario.android.lang.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressReceiver extends BroadcastReceiver {
    final DownloadListFragment fragment;

    ProgressReceiver(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int postId = intent.getIntExtra("RID", -1);
        int type = intent.getIntExtra("extra_type", -1);
        int total = intent.getIntExtra("extra_total", -1);
        // A missing post id reads as -1 and drops the broadcast. A missing type also reads as -1,
        // which updateProgress ignores.
        if (postId != -1) {
            this.fragment.updateProgress(postId, type, total);
        }
    }
}
