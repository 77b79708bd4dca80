/*
 * Stand-in for the Tencent X5 (TBS) WebViewClient (served by no registry): the page events the
 * stand-in WebView hands on from the platform's WebView.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}
}
