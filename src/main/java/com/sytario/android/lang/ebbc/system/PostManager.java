/*
 * Routes post requests to their source. Negative group ids select local lists loaded by a
 * LoadTask, other ids go to a network fetcher, and single posts are read from the database.
 * Results reach the caller's ResultCallback with the requestId it passed, so one listener can tell
 * concurrent requests apart. downloadPost instead records the post and hands the work to a
 * background service.
 */
package com.sytario.android.lang.ebbc.system;

import android.content.Intent;

import com.sytario.android.lang.download.PostDownloadService;
import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.LogUtils;

/**
 * Load set of post from backend or local database
 *
 * Use asynctask to perform the actual requests.
 */
public class PostManager {
    private final static String TAG = LogUtils.tagFor(PostManager.class);


    private final LangApplication app;

    public PostManager(LangApplication app) {
        this.app = app;
    }

    /**
     * A new fetcher is created for each list request and bound to that request's listener.
     */
    private PostFetcher createFetcher(LangApplication context, ResultCallback listener) {
        return new IonPostFetcher(context, listener);
    }

    public void loadPost(int requestId, int postId, ResultCallback listener){
        TaskRequest rt = new TaskRequest(TaskRequest.FETCH_POST, postId);
        LoadTask postLoadTask = new LoadTask(this, app, requestId, listener);
        postLoadTask.execute(rt);
    }

    public void downloadPost(Post post) {
        // The post is written to the downloading table first; the service is then given only its
        // id, under the 'RID' extra.
        app.getDataStore().getDatabaseHelper().getDownloadingTable().insertPost(post);
        Intent intent = new Intent(app, PostDownloadService.class);
        intent.putExtra("RID", post.getId());
        app.startService(intent);
    }

    /**
     * Load set of post using a {@link PostFetcher}
     * @param listener the callback to send data to
     */
    public void loadPostList(ResultCallback listener, int requestId, int groupId, int start, int limit) {
        // -1 loads bookmarked posts and -2 downloaded posts from the database, and both ignore
        // start and limit. Any other id, including other negatives, is sent to the server.
        if(groupId == -1 || groupId == -2) {
            if(groupId == -1) {
                TaskRequest rt = new TaskRequest(TaskRequest.LOAD_BOOKMARKED, null);
                LoadTask postLoadTask = new LoadTask(this, app, requestId, listener);
                postLoadTask.execute(rt);
            } else if (groupId == -2) {
                TaskRequest rt = new TaskRequest(TaskRequest.LOAD_DOWNLOADED, null);
                LoadTask postLoadTask = new LoadTask(this, app, requestId, listener);
                postLoadTask.execute(rt);
            }
        } else {
            createFetcher(app, listener).fetchPosts(requestId, groupId, start, limit);
        }
    }

}
