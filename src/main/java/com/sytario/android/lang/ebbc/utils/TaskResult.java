package com.sytario.android.lang.ebbc.utils;

/**
 * Wrapper class for loader result
 */
public class TaskResult {

    private int code;
    private Object payload;

    /**
     * Same shape as system.TaskResult but a separate type; the two are not interchangeable.
     */
    public TaskResult(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    /**
     * Payload of the result
     */
    public Object getPayload() {
        return payload;
    }

    /**
     * Message code
     */
    public int getCode() {
        return code;
    }
}
