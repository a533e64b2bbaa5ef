/*
 * Builds paths for a post's downloaded files under the app's external files area, laid out as
 * group_<groupId>/post_<postId>/ with one fixed-name file per kind. Each method creates the
 * folders if needed but not the file itself, so callers open or write the returned File.
 */
package com.sytario.android.lang.ebbc.system;

import android.content.Context;

import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.io.File;

public class PostFiles
{
	private static final String TAG = LogUtils.tagFor(PostFiles.class);

	public static File getDocFile(Context context, int groupId, int postId)
	{
		File rootDir = context.getExternalFilesDir("group_"+groupId);
		if(!rootDir.exists()) {
			rootDir.mkdirs();
		}
		File subDir = new File(rootDir, "post_"+postId);
		if(!subDir.exists()) {
			subDir.mkdirs();
		}
		return new File(subDir, "doc.pdf");
	}

	public static File getAudioFile(Context context, int groupId, int postId, String audioPath)
	{
		File rootDir = context.getExternalFilesDir("group_"+groupId);
		if(!rootDir.exists()) {
			rootDir.mkdirs();
		}
		File subDir = new File(rootDir, "post_"+postId);
		if(!subDir.exists()) {
			subDir.mkdirs();
		}

		// The extension is the text after the last dot, so 'lesson.01.mp3' gives 'audio.mp3'.
		String[] comps = audioPath.split("\\.");
		if(comps.length < 2) {
			LogUtils.debug(TAG, "genAudioFile invalid files ",audioPath);
		}
		String extension = comps[comps.length-1];

		return new File(subDir, "audio."+extension);
	}

	public static File getImageFile(Context context, int groupId, int postId, String imagePath)
	{
		File rootDir = context.getExternalFilesDir("group_"+groupId);
		if(!rootDir.exists()) {
			rootDir.mkdirs();
		}
		File subDir = new File(rootDir, "post_"+postId);
		if(!subDir.exists()) {
			subDir.mkdirs();
		}

		String[] comps = imagePath.split("\\.");
		if(comps.length < 2) {
			LogUtils.debug(TAG, "genImageFile invalid files ",imagePath);
		}
		String extension = comps[comps.length-1];
		// Any extension containing lowercase 'png' becomes png. Everything else, including 'jpeg'
		// or 'PNG', is saved as jpg.
		if(extension.indexOf("png") >=0) {
			extension = "png";
		} else {
			extension = "jpg";
		}

		return new File(subDir, "image."+extension);
	}

}
