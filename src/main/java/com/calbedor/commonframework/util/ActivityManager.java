/*
 * Keeps one process-wide Context: the single instance stores whatever the Application passes at
 * start, and getApplicationContext returns null until then.
 */
package com.calbedor.commonframework.util;

import android.content.Context;

/**
 * Holds the application's context, which the Application sets at start.
 */
public class ActivityManager {
	private static final ActivityManager instance = new ActivityManager();
	private Context applicationContext;

	public static ActivityManager getInstance() {
		return instance;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(Context context) {
		// Stores the application context, not the context passed in, so an Activity passed here is
		// not kept alive.
		applicationContext = context.getApplicationContext();
	}
}
