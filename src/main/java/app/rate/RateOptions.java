/*
 * Holds the rate dialog's settings: five texts with fallback resource ids, an optional custom
 * view, a callback, and cancelable, neutral and dismiss flags. Each text getter returns its string
 * field when it is set, and otherwise looks up the matching id through the Context it is given.
 * RateManager fills this object through its setters, and the getters read from it.
 */
package app.rate;

import android.content.Context;
import android.view.View;

final class RateOptions {

    /**
     * Explicit texts. While one is null, its getter returns the resource string for the matching
     * id below instead.
     */
    private String title, message, okText, cancelText, noText;
    private int titleId, messageId, okId, cancelId, noId;

    private View view;
    private boolean cancelable;
    private boolean showNeutral;
    private boolean showDismiss;
    private RateCallback callback;

    /**
     * Defaults are cancelable on, neutral button on and dismiss off. View and callback stay null
     * until RateManager sets them, so RateManager's setters only have to override what differs.
     */
    RateOptions() {
        this.cancelable = true;
        this.showNeutral = true;
        this.showDismiss = false;
        this.titleId = RateStringIds.rate_dialog_title;
        this.messageId = RateStringIds.rate_dialog_message;
        this.okId = RateStringIds.rate_dialog_ok;
        this.cancelId = RateStringIds.rate_dialog_cancel;
        this.noId = RateStringIds.rate_dialog_no;

        title = null;
        message = null;
        okText = null;
        cancelText = null;
        noText = null;
    }

    //region GETTER & SETTER

    public String getTitle(Context ctx) {

        // The ctx argument is only used on this fallback path. With title null, the result is
        // ctx.getString(titleId), which is the default id from RateStringIds unless that id is
        // changed.
        if (this.title == null) {
            return ctx.getString(titleId);
        }
        return title;
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public String getMessage(Context ctx) {
        if (message == null) {
            return ctx.getString(messageId);
        }
        return message;
    }

    public boolean isShowNeutral() {
        return showNeutral;
    }

    public String getOkText(Context ctx) {
        if (this.okText == null) {
            return ctx.getString(okId);
        }

        return okText;
    }

    public boolean isShowDismiss() {
        return showDismiss;
    }

    public View getView() {
        return view;
    }

    public String getCancelText(Context ctx) {

        if (this.cancelText == null) {
            return ctx.getString(cancelId);
        }
        return cancelText;
    }

    public RateCallback getCallback() {
        return this.callback;
    }

    public String getNoText(Context ctx) {
        if (noText == null) {
            return ctx.getString(noId);
        }
        return noText;
    }

    //endregion

}
