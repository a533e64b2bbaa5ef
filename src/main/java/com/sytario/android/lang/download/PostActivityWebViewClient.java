/*
 * Keeps links tapped in the activity's WebView inside that same view, because returning false lets
 * the WebView load every URL itself.
 */
package com.sytario.android.lang.download;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PostActivityWebViewClient extends WebViewClient {
    final PostActivity activity;

    PostActivityWebViewClient(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view,
                                            final String url) {
        return false;
    }
}
