/*
 * Builds the rate prompt as an AlertDialog whose buttons each update RatePreferences and then pass
 * the pressed button to the options' callback, if one is set. RateOptions supplies the texts, an
 * optional custom view, whether the dialog can be cancelled, and whether the later and never
 * buttons appear. The rate button is always added.
 */
package app.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sytario.android.lang.ebbc.utils.PlayStoreIntents;

/**
 * Builds the rate dialog from RateOptions: rate opens the app's store page and turns the prompt
 * off, later (neutral) starts the remind interval again, never (negative) turns the prompt off for
 * good.
 */
final class RateDialog {

    private RateDialog() {
    }

    /**
     * This method only builds the dialog, and the caller shows it. When the options allow
     * cancelling, a cancel runs none of these listeners, so nothing is stored and no callback is
     * told.
     */
    static Dialog create(final Activity activity, final RateOptions options) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, RateStyleIds.CustomLollipopDialogStyle);
        builder.setTitle(options.getTitle(activity));
        builder.setMessage(options.getMessage(activity));
        builder.setCancelable(options.isCancelable());
        if (options.getView() != null) {
            builder.setView(options.getView());
        }

        builder.setPositiveButton(options.getOkText(activity), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(PlayStoreIntents.buildRateIntent(activity));
                // The store page is started first and the prompt is switched off afterwards. A
                // rating therefore ends the prompt the same way "never" does.
                RatePreferences.setShowEnabled(activity, false);
                report(options, which);
            }
        });
        if (options.isShowNeutral()) {
            builder.setNeutralButton(options.getCancelText(activity), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the current time as the remind time. RateManagerTest checks that the
                    // prompt stays hidden until one remind interval has passed from this time.
                    RatePreferences.setRemindTime(activity);
                    report(options, which);
                }
            });
        }
        if (options.isShowDismiss()) {
            builder.setNegativeButton(options.getNoText(activity), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatePreferences.setShowEnabled(activity, false);
                    report(options, which);
                }
            });
        }
        return builder.create();
    }

    /**
     * The callback may be null. In that case the choice is stored but nobody is told.
     */
    private static void report(RateOptions options, int which) {
        if (options.getCallback() != null) {
            options.getCallback().onRateResult(which);
        }
    }
}
