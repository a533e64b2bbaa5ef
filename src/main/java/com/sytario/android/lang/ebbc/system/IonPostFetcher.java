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
     * limit 20 posts {"id":5,"start":0,"limit":20} to ApiUrls.get(1).
     */
    @Override
    public void fetchPosts(int requestId, int groupId, int start, int limit) {
        LogUtils.debug(TAG, "getPostsByType: ", ApiUrls.get(1));

        JsonObject bod = new JsonObject();
        bod.addProperty("id", groupId);
        bod.addProperty("start", start);
        bod.addProperty("limit", limit);

        LogUtils.debug(TAG, " bod ", bod.toString());

        Ion.with(getContext())
                .load(ApiUrls.get(1))
                .setJsonObjectBody(bod)
                .asJsonObject()
                .setCallback(new PostsCallback(this, requestId));

    }
}
