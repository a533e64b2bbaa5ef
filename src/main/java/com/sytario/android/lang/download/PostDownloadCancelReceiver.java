/*
 * Handles cancel broadcasts for PostDownloadService. A broadcast naming a post id marks each
 * matching post in the shared list as terminated. The download thread checks that flag between
 * posts and after each chunk, so an active transfer stops after its next chunk. Threads whose
 * getId() equals the same id are then interrupted.
 */
package com.sytario.android.lang.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytario.android.lang.ebbc.utils.LogUtils;

class PostDownloadCancelReceiver extends BroadcastReceiver {
    final PostDownloadService service;

    PostDownloadCancelReceiver(PostDownloadService service) {

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int rid = intent.getIntExtra("RID", -1);
        // An intent without RID names nothing to cancel.
        if (rid == -1) return;

        if ((service.posts == null) || (service.posts.isEmpty())) return;
        LogUtils.debug(PostDownloadService.TAG, "got cancel download post ", rid);
        for (int i = 0; i < service.posts.size(); i++) {
            if (service.posts.get(i).getId() == rid) {
                service.posts.get(i).setTerminated(1);
            }
        }
        if (service.threads == null) return;
        for (int i = 0; i < service.threads.size(); i++) {
            if (service.threads.get(i).getId() == rid) {
                service.threads.get(i).interrupt();
            }
        }

    }
}
