/*
 * Checks PostFiles' layout: group_<g>/post_<p>/ holds doc.pdf, and the parent folder is created.
 * Media names take the extension of the URL's last segment without its query, so the dot in "a.b"
 * is ignored. A name without a dot becomes the whole extension, and jpeg is shortened to jpg.
 */
package com.sytario.android.lang.ebbc.system;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PostFilesTest {

    @Test
    public void pathsAndExtensions() {
        Context context = RuntimeEnvironment.getApplication();
        File doc = PostFiles.getDocFile(context, 3, 42);
        assertTrue(doc.getPath().endsWith("group_3/post_42/doc.pdf"));
        assertTrue(doc.getParentFile().isDirectory());

        assertEquals("audio.mp3", PostFiles.getAudioFile(context, 1, 2, "http://host/a.b/clip.mp3").getName());
        assertEquals("audio.noext", PostFiles.getAudioFile(context, 1, 2, "noext").getName());
        assertEquals("image.png", PostFiles.getImageFile(context, 1, 2, "http://host/pic.png?x=1").getName());
        assertEquals("image.jpg", PostFiles.getImageFile(context, 1, 2, "http://host/pic.jpeg").getName());
    }
}
