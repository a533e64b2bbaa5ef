/*
 * Hosts a DownloadListFragment in the container and acts on task-3 results delivered to onResult.
 * Code 1 cancels a download: it sends the post id in a local broadcast, deletes the post's row
 * from the downloading table and reloads the list. Code 2 opens the post in PostActivity, passing
 * its JSON form.
 */
package com.sytario.android.lang.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.sytario.android.lang.ebbc.utils.ResultListener;
import com.sytario.android.lang.ebbc.utils.TaskResult;

public class PostDownloadControlActivity extends AppCompatActivity implements ResultListener {

    private static final String TAG = LogUtils.tagFor(PostDownloadControlActivity.class);

    /**
     * Does nothing unless the container currently holds a DownloadListFragment.
     */
    private void refreshFragment() {
        // refresh fragment
        Fragment postFragment =
                getSupportFragmentManager().findFragmentById(R.id.container);

        if (postFragment instanceof DownloadListFragment) {
            DownloadListFragment downloadListFragment = (DownloadListFragment) postFragment;
            downloadListFragment.reload();
        }
    }

    /**
     * Sends a local broadcast on the receiving action, with the id in the int extra "RID". A null
     * application is only logged.
     */
    private void sendDownloadIdBroadcast(int id) {
        // send id
        LangApplication app = (LangApplication)getApplication();
        if (app == null) {
            LogUtils.debug(TAG, "wtf app is null");
        }
        else {
            Intent interactionIntent = new Intent("com.sytario.android.eaudio.audiodownlodservice.receiving");
            interactionIntent.putExtra("RID", id);
            LocalBroadcastManager.getInstance(app).sendBroadcast(interactionIntent);
        }
    }

    /**
     * The task 3 payload is cast to TaskResult without a check. Code 1 cancels: it broadcasts
     * the id, removes the post from the download queue, then reloads the list. Code 2 opens the
     * post.
     */
    @Override
    public void onResult(int taskCode, Object payload) {

        LangApplication app = (LangApplication)getApplication();

        switch (taskCode) {
            case 3:

                TaskResult result = (TaskResult)payload;
                switch (result.getCode()) {
                    case 1:
                        Post post = (Post)result.getPayload();
                        LogUtils.debug(TAG, "got FRAG_DOWNLOADING OBJ_DOWNLOAD CANCEL ", post.getTitle(), " app ", app);
                        // cancel download
                        sendDownloadIdBroadcast(post.getId());
                        if (app != null) {
                            // remove download from db
                            app.getDataStore().getDatabaseHelper().getDownloadingTable().deletePost(post.getId());
                            refreshFragment();
                        }
                        break;
                    case 2:
                        Post p = (Post)result.getPayload();
                        LogUtils.debug(TAG, "got FRAG_DOWNLOADING OBJ CLICK ", p.getTitle(), " app ", app);

                        Intent intent = new Intent(this, PostActivity.class);
                        // PostActivity rebuilds the post with Post.fromJson from this extra, so
                        // the post's toString must produce that JSON form.
                        intent.putExtra("arg_json", p.toString());
                        // If a PostActivity is already in the task, the activities above it are
                        // closed and it is brought to the top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                }

                break;
            default: break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_download_control);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Bind download fragment
        FragmentManager fm = getSupportFragmentManager();
        DownloadListFragment downloadListFragment = DownloadListFragment.newInstance(1);
        // replace, not add, so a second onCreate leaves one list in the container; the commit runs
        // asynchronously.
        fm.beginTransaction().replace(R.id.container, downloadListFragment).commit();
    }

}
