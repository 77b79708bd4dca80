/*
 * Stand-in for the Baidu Map SDK's HttpClient (served by no registry): only the callback types
 * that com/baidu/platform/comapi/a/b.java, a stray piece of that SDK in the sources, extends and
 * takes. Nothing in the app makes Baidu requests.
 */
package com.baidu.mapapi.http;

public class HttpClient {

	public enum HttpStateError {
		NO_ERROR, NETWORK_ERROR, INNER_ERROR, REQUEST_ERROR, SERVER_ERROR
	}

	public static abstract class ProtoResultCallback {
		public abstract void onSuccess(String result);

		public abstract void onFailed(HttpStateError error);
	}
}
