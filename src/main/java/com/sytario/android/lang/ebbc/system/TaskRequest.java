/*
 * Pairs a request type with its payload for LoadTask. FETCH_POST carries an Integer post id, while
 * the two LOAD types carry null.
 */
package com.sytario.android.lang.ebbc.system;

public class TaskRequest {
    int type;
    Object payload;

    public static final int FETCH_POST = 11;
    public static final int FETCH_COMMENTS = 9;
    public static final int LOAD_DOWNLOADED = 1;
    public static final int LOAD_BOOKMARKED = 2;

    public TaskRequest(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

}
