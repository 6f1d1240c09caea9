package com.ixbero.xiuyixiu.tools;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * Deletes the files of the app's own folders (clear cache in the settings).
 */
public class DataClean {

	/** The internal cache: /data/data/<package>/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** The databases: /data/data/<package>/databases */
	public static void cleanDatabases(Context context) {
		deleteFilesByDirectory(context.getDatabasePath("x").getParentFile());
	}

	/** The external cache: <sdcard>/Android/data/<package>/cache */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/** The files: /data/data/<package>/files */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * Deletes everything inside directory, keeping directory itself.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
