package com.sytario.android.lang.ebbc.system;

/**
 * Callback when load result is ready
 */
public interface ResultCallback {

    /**
     * Called when a load result is ready
     */
    void onResult(int requestId, Object result);

}
