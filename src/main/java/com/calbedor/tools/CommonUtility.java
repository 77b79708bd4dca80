package com.calbedor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtility {
	/**
	 * Whole minutes from then to now.
	 */
	public static int getDiffMin(long now, long then) {
		return (int) ((now - then) / 60000L);
	}

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDTCurrentTimeFullString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
