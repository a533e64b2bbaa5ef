package com.sytario.android.lang.ebbc.system;

/**
 * Wrapper class for result from query
 */
public class TaskResult {

    private final Object payload;
    private final int code;

    /**
     * Immutable. In this package, code 1 carries a list of posts and code 2 carries a single Post.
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
