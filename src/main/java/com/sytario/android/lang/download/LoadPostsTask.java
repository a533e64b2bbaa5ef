/*
 * Loads the posts in the downloading table on a background thread and hands them to
 * DownloadListFragment.showPosts on the main thread. The AsyncTask callbacks only forward to the
 * helper methods, which do the work and the logging.
 */
package com.sytario.android.lang.download;

import android.os.AsyncTask;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

class LoadPostsTask extends AsyncTask<Void, Integer, List<Post>> {
    final DownloadListFragment fragment;
    private final int pageIndex;
    private final String tag = LogUtils.tagFor(LoadPostsTask.class);

    public LoadPostsTask(DownloadListFragment fragment, int pageIndex) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
    }

    /**
     * Returns an empty list when the fragment has no activity, for example if it was detached
     * before the task ran, so showPosts still gets a list.
     */
    protected List<Post> loadInBackground(Void... aparams) {
        LogUtils.debug(this.tag, "doInBackground ");
        List<Post> list = new ArrayList<>();
        if (this.fragment.getActivity() != null) {
            // The application context is cast to LangApplication, which gives access to the
            // database helper.
            LangApplication application = (LangApplication) this.fragment.getActivity().getApplicationContext();
            if (application != null) {
                return application.getDataStore().getDatabaseHelper().getDownloadingTable().getAllPosts();
            }
        }
        return list;
    }

    protected void deliverPosts(List<Post> result) {
        LogUtils.debug(this.tag, "onPostExecute ", result.size());
        // Runs on the main thread, so showPosts may touch views here.
        this.fragment.showPosts(result);
    }

    protected void handleProgress(Integer... progress) {
        LogUtils.debug(this.tag, "onProgressUpdate ", progress[0]);
    }

    /**
     * The AsyncTask overrides delegate to the helpers; doInBackground runs on a worker thread,
     * onPostExecute on the main thread.
     */
    @Override
    protected List<Post> doInBackground(Void... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(List<Post> posts) {
        deliverPosts(posts);
    }

    @Override
    protected void onPreExecute() {
        LogUtils.debug(this.tag, "onPreExecute ");
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        handleProgress(progress);
    }
}
