/*
 * Builds log tags with a fixed prefix and writes messages through Log.println. verbose and debug
 * discard their arguments, while info, warn, error and errorWithThrowable pass through log with
 * their own priority.
 */
package com.sytario.android.lang.ebbc.utils;

import android.util.Log;

/**
 * Alternate Log method that prepend log messages with tag.
 *
 * See {@link Log}
 *
 */
public class LogUtils {
    private static final int prefixLength = "uamp_".length();

    public static String tagFor(Class clazz) {
        return tagFor(clazz.getSimpleName());
    }

    /**
     * Keeps tags within 23 characters including the 5-character prefix. A name of up to 18
     * characters is kept whole; a longer one, say 20 characters, is cut to its first 17, giving a
     * 22-character tag.
     */
    public static String tagFor(String tag) {
        if (tag.length() > 23 - prefixLength) {
            return "uamp_" + tag.substring(0, 23 - prefixLength - 1);
        } else {
            return "uamp_" + tag;
        }
    }

    public static void log(String tag, int prio, Throwable error, Object... contents) {
        String msg;
        // A lone argument with no error is logged by its toString. Otherwise the arguments are
        // joined with no separator, and any stack trace follows on a new line.
        if (error == null && contents != null && contents.length == 1) {
            msg = contents[0].toString();
        } else {
            StringBuilder b = new StringBuilder();
            if (contents != null) {
                for (Object c : contents) {
                    b.append(c);
                }
            }
            if (error != null) {
                b.append("\n").append(Log.getStackTraceString(error));
            }
            msg = b.toString();
        }
        Log.println(prio, tag, msg);
    }

    public static void errorWithThrowable(String tag, Throwable error, Object... contents) {
        log(tag, Log.ERROR, error, contents);
    }

    public static void verbose(String tag, Object... contents) {

    }

    public static void debug(String tag, Object... contents) {
    }

    public static void info(String tag, Object... contents) {
        log(tag, Log.INFO, null, contents);
    }

    public static void warn(String tag, Object... contents) {
        log(tag, Log.WARN, null, contents);
    }

    public static void error(String tag, Object... contents) {
        log(tag, Log.ERROR, null, contents);
    }
}
