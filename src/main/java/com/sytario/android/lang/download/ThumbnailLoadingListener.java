/*
 * Shows the loadingPanel next to a thumbnail while the image loader fetches that thumbnail, and
 * hides it again whether the load succeeds or fails. Loader callbacks that are not overridden keep
 * the default behaviour of SimpleImageLoadingListener.
 */
package com.sytario.android.lang.download;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sytario.android.lang.ebbc.utils.LogUtils;

/**
 * Shows a row's loadingPanel while its thumbnail loads.
 */
class ThumbnailLoadingListener extends SimpleImageLoadingListener {
    private static final String TAG = LogUtils.tagFor(ThumbnailLoadingListener.class);
    final PostAdapter adapter;

    ThumbnailLoadingListener(PostAdapter adapter) {
        this.adapter = adapter;
    }

    private void showLoading(View thumbnail, boolean loading) {
        // The panel is looked up in the thumbnail's parent view. The thumbnail and
        // R.id.loadingPanel must therefore share one parent, or this lookup fails.
        View loadingPanel = ((View) thumbnail.getParent()).findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        showLoading(view, true);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Logs the failed URI and the kind of failure, then hides the panel so the row does not
        // show a spinner forever.
        LogUtils.warn(TAG, "thumbnail failed ", imageUri, " ", failReason.getType());
        showLoading(view, false);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        showLoading(view, false);
    }
}
