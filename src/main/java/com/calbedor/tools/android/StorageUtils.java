package com.calbedor.tools.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's cache directories.
 */
public class StorageUtils {

	/**
	 * The app's cache directory on external storage when it is mounted, else the internal one.
	 */
	public static File getCacheDirectory(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		return dir != null ? dir : context.getCacheDir();
	}

	/**
	 * A directory of that name in the app's cache directory, made if need be.
	 */
	public static File getOwnCacheDirectory(Context context, String cacheDir) {
		File dir = new File(getCacheDirectory(context), cacheDir);
		if (!dir.exists() && !dir.mkdirs()) {
			return getCacheDirectory(context);
		}
		return dir;
	}
}
