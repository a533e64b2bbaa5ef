package com.sytario.android.lang.ebbc.system;

/**
 * URLs of the posts server. Its base is the setting "posts.server" (a system property), by default
 * the posts server on this machine.
 */
public class ApiUrls {

    /** Posts of one type: takes {"id": type, "start": s, "limit": n}. */
    public static final int POSTS = 1;

    public static String get(int api) {
        String base = System.getProperty("posts.server", "http://localhost:8808");
        switch (api) {
            case POSTS:
                return base + "/posts";
            default:
                return base;
        }
    }
}
