/*
 * Stand-in for an obfuscated class of the Baidu Map SDK (served by no registry): only what
 * com/baidu/platform/comapi/a/b.java, a stray piece of that SDK in the sources, names. Nothing in
 * the app uses either.
 */
package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

class a {

	/** Receives a request's result, or its error. */
	interface a_2 {
		void a(String result);

		void a(HttpClient.HttpStateError error);
	}

	/** The result as the caller gets it: the response text as it came. */
	static String access$2700(a owner, String data) {
		return data;
	}
}
