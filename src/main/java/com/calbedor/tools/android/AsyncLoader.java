package com.calbedor.tools.android;

/**
 * What the background loaders share.
 */
public class AsyncLoader {

	/**
	 * Called on the UI thread with what was loaded for key, null when it could not be loaded.
	 */
	public interface LoadDataCallback<T> {
		void dataLoaded(String key, T data);
	}
}
