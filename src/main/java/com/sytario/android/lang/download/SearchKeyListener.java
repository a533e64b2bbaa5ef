/*
 * Starts a dictionary lookup when Enter is pressed in the word field, using the same trimming and
 * underscore rule as the search button.
 */
package com.sytario.android.lang.download;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
    final DictsDialogFragment fragment;

    SearchKeyListener(DictsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the key-down of Enter counts, so the key-up does not run a second lookup.
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            String word = this.fragment.wordInput.getText().toString();
            if ((word != null) && !word.trim().isEmpty()) {
                word = word.trim().replace(" ", "_");
                this.fragment.lookUpWord(word);
                ret = true;
            }
        }
        // Returns true only when a lookup ran; otherwise the key goes on to normal handling.
        return ret;
    }
}
