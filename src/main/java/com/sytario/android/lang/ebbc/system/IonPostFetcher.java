package com.sytario.android.lang.ebbc.system;

import android.content.Context;

import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

/**
 * Query remote server for list of post
 */
public class IonPostFetcher extends PostFetcher {

    static final String TAG = LogUtils.tagFor(IonPostFetcher.class);

    public IonPostFetcher(Context context, ResultCallback listener) {
        super(context, listener);
    }

    /**
     * Returns immediately and the reply arrives in PostsCallback. For example, groupId 5, start 0,
     * limit 20 posts {"id":5,"start":0,"limit":20} to ApiUrls.get(ApiUrls.POSTS).
     */
    @Override
    public void fetchPosts(int requestId, int groupId, int start, int limit) {
        LogUtils.debug(TAG, "getPostsByType: ", ApiUrls.get(ApiUrls.POSTS));

        JsonObject body = new JsonObject();
        body.addProperty("id", groupId);
        body.addProperty("start", start);
        body.addProperty("limit", limit);

        LogUtils.debug(TAG, " body ", body.toString());

        Ion.with(getContext())
                .load(ApiUrls.get(ApiUrls.POSTS))
                .setJsonObjectBody(body)
                .asJsonObject()
                .setCallback(new PostsCallback(this, requestId));

    }
}
