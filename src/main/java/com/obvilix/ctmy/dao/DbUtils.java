package com.obvilix.ctmy.dao;

import android.content.Context;

/**
 * 创建数据库
 */
public class DbUtils {

	/**
	 * Creates the app's database of that name if it is not there yet.
	 */
	public static void createDb(Context context, String name) {
		context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null).close();
	}
}
