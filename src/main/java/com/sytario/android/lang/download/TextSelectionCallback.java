/*
 * Adds a "Dictionary" item to the text-selection menu of a post section. When that item is tapped,
 * the selected characters are passed to the activity's showDictionary and the selection mode is
 * closed.
 */
package com.sytario.android.lang.download;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.sytario.android.lang.ebbc.utils.SpanfixTextView;

/**
 * Adds a dictionary lookup of the selected text to a post section's selection menu.
 */
class TextSelectionCallback implements ActionMode.Callback {
    final PostActivity activity;
    final SpanfixTextView textView;

    TextSelectionCallback(PostActivity activity, SpanfixTextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, R.id.action_dicts, Menu.NONE, "Dictionary");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu is not changed after it has been created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.action_dicts) {
            // Returns false for other items, so this callback does not claim them.
            return false;
        }
        // The two ends are ordered with min and max because a selection dragged backwards has
        // start greater than end. For example, ends 12 and 5 give subSequence(5, 12).
        int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
        int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
        activity.showDictionary(textView.getText().subSequence(start, end));
        // Closes the selection mode once the lookup has started.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
