/*
 * Handles a tap on the dialog's favorite row: it reports request code 2 to the host listener, then
 * closes the dialog.
 */
package com.sytario.android.lang.download;

import android.view.View;

import com.sytario.android.lang.ebbc.utils.TaskResult;

class FavorClickListener implements View.OnClickListener {
    final DownloadFavorDialog dialog;

    FavorClickListener(DownloadFavorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.dialog.listener != null) {
            // Result code 4 asks to remove the favorite, and 3 asks to add it.
            this.dialog.listener.onResult(2, new TaskResult(this.dialog.favored ? 4 : 3, null));
        }
        this.dialog.dismiss();
    }
}
