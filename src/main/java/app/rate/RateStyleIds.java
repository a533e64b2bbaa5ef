/*
 * Holds three final int style ids. One is set where it is declared, and two are set in the static
 * initializer.
 */
package app.rate;

public final class RateStyleIds {


    public static final int CustomButtonBarButtonStyle = 0x7f0b0076;
    public static final int CustomButtonBarStyle;
    public static final int CustomLollipopDialogStyle;

    static {
        CustomButtonBarStyle = 0x7f0b0077;
        CustomLollipopDialogStyle = 0x7f0b0078;
    }
}
