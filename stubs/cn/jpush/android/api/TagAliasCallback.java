/*
 * Stand-in for JPush's TagAliasCallback (the push SDK is served by no registry): the answer to a
 * tag or alias call.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/**
	 * code 0 when the tags and alias were taken, else JPush's error code.
	 */
	void gotResult(int code, String alias, Set<String> tags);
}
