/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): an image to share, a
 * drawable of the app or an image URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int resId;
	public final String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.resId = 0;
		this.url = url;
	}
}
