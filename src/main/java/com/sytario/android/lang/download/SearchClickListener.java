/*
 * Looks up the word typed in the dictionary dialog when the search control is tapped.
 */
package com.sytario.android.lang.download;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final DictsDialogFragment fragment;

    SearchClickListener(DictsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String word = this.fragment.wordInput.getText().toString();
        if ((word != null) && !word.trim().isEmpty()) {
            // For example, ' ice cream ' becomes 'ice_cream'; blank input does nothing.
            word = word.trim().replace(" ", "_");
            this.fragment.lookUpWord(word);
        }
    }
}
