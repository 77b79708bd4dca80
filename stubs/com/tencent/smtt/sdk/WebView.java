/*
 * Stand-in for the Tencent X5 (TBS) WebView (the browser kernel is served by no registry): the
 * platform's android.webkit.WebView does the work, and X5 clients are adapted to it.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hands the platform's page events on to the X5 client, with this view.
	 */
	public void setWebViewClient(final WebViewClient client) {
		setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}
		});
	}
}
