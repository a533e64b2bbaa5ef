/*
 * Both extras default to -1 when absent. The reload runs inside onReceive through the
 * application's data store, and it replaces activity.post only when a row is found.
 */
package com.sytario.android.lang.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.system.LangApplication;

/**
 * Reloads the activity's post from the post table when a broadcast for that same post marks its
 * download done (extra_type 0).
 */
class PostUpdateReceiver extends BroadcastReceiver {
    final PostActivity activity;

    PostUpdateReceiver(PostActivity postActivity) {
        activity = postActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int postId = intent.getIntExtra("RID",
                -1);
        int type = intent.getIntExtra("extra_type",
                -1);

        // A value of -1 means the broadcast carried no post id.
        if (postId != -1) {
            if (postId == activity.post.getId()) {
                if (type == 0) {
                    // The cast requires the application object to be a LangApplication.
                    LangApplication application = (LangApplication) activity.getApplication();
                    if (application != null) {
                        Post post = application.getDataStore()
                                .getDatabaseHelper().getPostTable().getPost(activity.post.getId());
                        // A null result, meaning the row is not in the post table, keeps the old
                        // post.
                        if (post != null) {
                            activity.post = post;
                        }
                    }
                }
            }
        }
    }
}
