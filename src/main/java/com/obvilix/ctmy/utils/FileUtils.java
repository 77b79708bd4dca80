package com.obvilix.ctmy.utils;

import android.text.TextUtils;

public class FileUtils {

	/**
	 * Whether an attachment slot holds a file: the "add" slot's path is "".
	 */
	public static boolean isAttachment(String path) {
		return !TextUtils.isEmpty(path);
	}
}
