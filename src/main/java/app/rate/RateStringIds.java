/*
 * Supplies the five int ids that RateOptions uses for its default dialog texts. Each one is final
 * and is assigned once in the static initializer.
 */
package app.rate;

public final class RateStringIds {


    public static final int rate_dialog_cancel;
    public static final int rate_dialog_message;
    public static final int rate_dialog_no;
    public static final int rate_dialog_ok;
    public static final int rate_dialog_title;

    static {
        rate_dialog_cancel = 0x7f080034;
        rate_dialog_message = 0x7f080035;
        rate_dialog_no = 0x7f080036;
        rate_dialog_ok = 0x7f080037;
        rate_dialog_title = 0x7f080038;
    }
}
