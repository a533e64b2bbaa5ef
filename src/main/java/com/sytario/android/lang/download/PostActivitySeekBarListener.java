/*
 * Keeps the elapsed-time label in step with the seek bar and turns a finished drag into a seek.
 * Timed progress updates pause while the user drags, so they don't move the thumb mid-drag.
 */
package com.sytario.android.lang.download;

import android.text.format.DateUtils;
import android.widget.SeekBar;

class PostActivitySeekBarListener
        implements SeekBar.OnSeekBarChangeListener {
    final PostActivity activity;

    PostActivitySeekBarListener(final PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar,
                                  final int pos, final boolean b) {
        // Progress is in milliseconds. For example, 75000 becomes 75 seconds and is shown as
        // "01:15".
        activity.currentTimeView.setText(DateUtils.formatElapsedTime(pos / 1000));
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        activity.stopProgressUpdates();
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // The seek is sent only to a bound, non-null player service. Updates restart either way.
        if (activity.bound) {
            if (activity.playerService != null) {
                activity.playerService.seekTo(
                        seekBar.getProgress());
            }
        }
        activity.startProgressUpdates();
    }
}
