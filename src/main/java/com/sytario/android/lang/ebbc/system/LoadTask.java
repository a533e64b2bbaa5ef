/*
 * Runs one local database query off the main thread and hands the result to a ResultCallback.
 * doInBackground reads the first TaskRequest, picks the table by the request type and wraps what
 * it reads in a TaskResult. onPostExecute then forwards any non-null result, with the requestId
 * given at construction. Code 2 marks a single Post and code 1 a list of posts.
 */
package com.sytario.android.lang.ebbc.system;

import android.os.AsyncTask;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.util.List;

public class LoadTask extends AsyncTask<TaskRequest, String, TaskResult> {

    private final String tag = LogUtils.tagFor(LoadTask.class);
    private final LangApplication app;
    private final int requestId;
    private final ResultCallback listener;
    final PostManager manager;

    public LoadTask(PostManager manager, LangApplication app, int requestId, ResultCallback listener) {
        this.manager = manager;
        this.app = app;
        this.requestId = requestId;
        this.listener = listener;
    }


    protected TaskResult loadInBackground(TaskRequest... params) {
        // Process requests.
        TaskResult res = null;
        // Only the first request is read, so execute must be given at least one argument or the
        // indexing fails.
        TaskRequest rt = params[0];
        if (rt != null) {
            int type = rt.getType();
            switch (type) {
                case TaskRequest.FETCH_POST: {
                    // For FETCH_POST the payload must be an Integer post id; any other type makes
                    // the cast throw.
                    int postId = (Integer) rt.getPayload();
                    Post post = app.getDataStore().getDatabaseHelper().getPostTable().getPost(postId);
                    // When no post is stored, control falls through into the FETCH_COMMENTS case,
                    // which sets nothing, so res stays null and no callback fires.
                    if(post != null){
                        res = new TaskResult(2, post);
                        break;
                    }
                }
                case TaskRequest.FETCH_COMMENTS: {
                    int postId = (Integer) rt.getPayload();

                    break;
                }
                // Downloaded posts come from the post table and bookmarked ones below from the
                // favor table; both are returned with code 1.
                case TaskRequest.LOAD_DOWNLOADED: {
                    List<Post> posts = app
                            .getDataStore()
                            .getDatabaseHelper()
                            .getPostTable()
                            .getAllPosts();
                    res = new TaskResult(1, posts);
                    LogUtils.debug(tag, "task_load_downloaded ", posts.size());
                    break;
                }

                case TaskRequest.LOAD_BOOKMARKED: {
                    List<Post> posts = app
                            .getDataStore()
                            .getDatabaseHelper()
                            .getFavorTable()
                            .getAllPosts();
                    res = new TaskResult(1, posts);
                    LogUtils.debug(tag, "task_load_downloaded ", posts.size());
                    break;
                }

                default:
                    res = null;
                    break;
            }

        }
        return res;
    }

    protected void deliverResult(TaskResult res) {
        LogUtils.debug(tag, "onPostExecute ", res);

        // A null result is dropped silently, so the listener never hears of it. That covers an
        // unknown type, a null request and a missing post.
        if (res != null) {
            // Forward result to listener.
            listener.onResult(requestId, res);
        }
    }

    protected void publishProgressText(String... values) {
        LogUtils.debug(tag, "onProgressUpdate ", values[0]);
    }


    //AsyncTask interface
    @Override
    protected TaskResult doInBackground(TaskRequest... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(TaskResult taskResult) {
        // Under AsyncTask this runs on the main thread, so listeners may touch views.
        deliverResult(taskResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        publishProgressText(values);
    }
}
