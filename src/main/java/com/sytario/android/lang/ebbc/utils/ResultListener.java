package com.sytario.android.lang.ebbc.utils;

/**
 * Callback when load result is ready
 */
public interface ResultListener {

    /**
     * Load result is ready
     */
    void onResult(int requestId, Object result);
}
