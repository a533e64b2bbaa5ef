/*
 * tagFor prefixes "uamp_": an 18-letter name stays whole, giving 23 characters, while a 27-letter
 * name keeps only 17.
 */
package com.sytario.android.lang.ebbc.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LogUtilsTest {

    @Test
    public void tagsAreCutToFitTheLimit() {
        assertEquals("uamp_Post", LogUtils.tagFor("Post"));
        assertEquals("uamp_ABCDEFGHIJKLMNOPQR", LogUtils.tagFor("ABCDEFGHIJKLMNOPQR"));
        assertEquals("uamp_PostDownloadContr", LogUtils.tagFor("PostDownloadControlActivity"));
    }
}
