package app.rate;

/**
 * Told which button of the rate dialog was pressed: one of DialogInterface's BUTTON_POSITIVE
 * (rate), BUTTON_NEUTRAL (later) and BUTTON_NEGATIVE (never).
 */
public interface RateCallback {
    void onRateResult(int which);
}
