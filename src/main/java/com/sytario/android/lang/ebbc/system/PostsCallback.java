/*
 * Receives the server's JSON reply to a post list request and turns it into Post objects for the
 * fetcher's listener. A reply counts only when it carries 'stat' equal to 'ok'. The 'posts' array
 * is then mapped element by element with Gson and delivered as a TaskResult with code 1 under the
 * original requestId. A network error, a null body or any other status leads only to logging or
 * nothing, and the listener is not called.
 */
package com.sytario.android.lang.ebbc.system;

import android.text.TextUtils;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

class PostsCallback implements FutureCallback<JsonObject> {
    final int requestId;
    final IonPostFetcher fetcher;

    PostsCallback(IonPostFetcher fetcher, int requestId) {
        this.fetcher = fetcher;
        this.requestId = requestId;
    }

    @Override
    public void onCompleted(Exception e, JsonObject data) {
        handleResult(e, data);
    }

    public void handleResult(Exception e, JsonObject result) {

        if (e != null) {
            LogUtils.debug(IonPostFetcher.TAG, "got error get updates");
            e.printStackTrace();
        } else {
            LogUtils.debug(IonPostFetcher.TAG, "get Post json result: ", result);
            if (result != null) {

                if (result.has("stat")) {
                    String status = result.get("stat").getAsString();
                    if (TextUtils.equals(status, "ok")) {
                        JsonElement list = result.get("posts");
                        JsonArray postsArray = list.getAsJsonArray();
                        LogUtils.debug(IonPostFetcher.TAG, "got list posts ", postsArray);
                        List<Post> posts = new ArrayList<Post>();
                        Gson gson = new GsonBuilder().create();
                        // A parse failure stops the loop but keeps the posts read so far, so a bad
                        // third element still delivers the first two.
                        try{
                            for (int i = 0; i < postsArray.size(); i++) {
                                JsonElement p = postsArray.get(i);
                                Post post = gson.fromJson(p, Post.class);
                                posts.add(post);
                                LogUtils.debug(IonPostFetcher.TAG, "got new post: ", post.toString());
                            }
                        } catch (Exception e2){
                            e2.printStackTrace();
                        }

                        // Reached even when the array is empty, in which case the listener gets an
                        // empty list.
                        fetcher.getListener().onResult(requestId, new TaskResult(1, posts));
                    }
                }
            }
        }
    }
}
