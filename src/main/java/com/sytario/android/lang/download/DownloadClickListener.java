/*
 * Handles a tap on the dialog's download row: it reports the choice to the host listener, then
 * closes the dialog.
 */
package com.sytario.android.lang.download;

import android.view.View;

import com.sytario.android.lang.ebbc.utils.TaskResult;

class DownloadClickListener implements View.OnClickListener {
    final DownloadFavorDialog dialog;

    DownloadClickListener(DownloadFavorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.dialog.listener != null) {
            // Result code 2 asks to delete an item that is already downloaded, and 1 asks to
            // download it.
            this.dialog.listener.onResult(2, new TaskResult(this.dialog.downloaded ? 2 : 1, null));
        }
        this.dialog.dismiss();
    }
}
