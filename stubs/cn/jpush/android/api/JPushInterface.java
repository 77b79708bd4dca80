/*
 * Stand-in for JPush's JPushInterface (the push SDK is served by no registry). There is no push
 * server here: the device's tags and alias are kept in this process, each call checks them by
 * JPush's naming rule and answers through the callback on the main thread, as the SDK does. The
 * action and extra names are the SDK's, for the app's push receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	/** JPush's codes for an alias or a tag that breaks the naming rule. */
	static final int ALIAS_INVALID = 6003, TAG_INVALID = 6005;
	private static final Pattern NAME = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|\uFFE5]+$");

	private static Set<String> tags = Collections.emptySet();
	private static String alias = "";

	/** There is no push connection to open. */
	public static void init(Context context) {
	}

	/** Replaces the device's tags. */
	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		int code = 0;
		for (String tag : newTags) {
			if (!valid(tag)) {
				code = TAG_INVALID;
			}
		}
		if (code == 0) {
			tags = new LinkedHashSet<String>(newTags);
		}
		answer(callback, code, null, newTags);
	}

	/** Replaces the device's alias; "" clears it. */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		int code = "".equals(newAlias) || valid(newAlias) ? 0 : ALIAS_INVALID;
		if (code == 0) {
			alias = newAlias;
		}
		answer(callback, code, newAlias, null);
	}

	/** The tags the device holds now. */
	public static Set<String> getTags() {
		return tags;
	}

	/** The alias the device holds now. */
	public static String getAlias() {
		return alias;
	}

	private static boolean valid(String name) {
		return name != null && NAME.matcher(name).matches()
				&& name.getBytes(Charset.forName("UTF-8")).length <= 40;
	}

	private static void answer(final TagAliasCallback callback, final int code, final String alias,
			final Set<String> tags) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, alias, tags);
			}
		});
	}
}
