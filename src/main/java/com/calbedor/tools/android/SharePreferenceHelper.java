package com.calbedor.tools.android;

import android.content.Context;

/**
 * Ints kept in a named preferences file.
 */
public class SharePreferenceHelper {

	/**
	 * The value, or -1 when none is kept.
	 */
	public static int getSharepreferenceInt(Context context, String file, String key) {
		return getSharepreferenceInt(context, file, key, -1);
	}

	public static int getSharepreferenceInt(Context context, String file, String key, int defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void setSharepreferenceInt(Context context, String file, String key, int value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
