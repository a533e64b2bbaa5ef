package com.sytario.android.lang.download;

import android.view.View;

/**
 * Hands the detail action button click to the activity's showFavoriteDialog.
 */
class DetailActionClickListener implements View.OnClickListener {
    final PostActivity activity;

    DetailActionClickListener(PostActivity postActivity) {
        activity = postActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showFavoriteDialog();
    }
}
