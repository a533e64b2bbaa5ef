/*
 * Keeps links that the user follows inside the same WebView.
 */
package com.sytario.android.lang.download;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkWebViewClient extends WebViewClient {
    final DictsDialogFragment fragment;

    LinkWebViewClient(DictsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the url here and returning true stops the system from handing the link to a
        // browser app.
        view.loadUrl(url);
        return true;
    }
}
