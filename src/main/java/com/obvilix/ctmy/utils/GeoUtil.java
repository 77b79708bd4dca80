package com.obvilix.ctmy.utils;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class GeoUtil {
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|\uFFE5]+$");

	/**
	 * 极光推送的 tag / alias 规则: letters, digits, _, Chinese characters and @!#$&*+=.|￥, at most
	 * 40 bytes in UTF-8.
	 */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches()
				&& s.getBytes(Charset.forName("UTF-8")).length <= 40;
	}
}
