/*
 * Shows a push message page in a WebView and keeps updateurl as the page last opened. Back and the
 * header's left button use it to step from a help page to the start url before leaving.
 * MyWebViewClient handles every link itself: video files go to an external player, tel: links go
 * to the dialer, and the rest load in the same WebView.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.view.HandyView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class PushMessageActivity extends BaseActivity{
	public WebView webView;
	/** 上个页面的传递过来的Url */
	String url, updateurl;
	protected DisplayMetrics dm;
	protected FragmentManager fragmentManager;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	HandyView handyView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_push_message);
		/* 获取传递过来的Url */
		url = getIntent().getStringExtra("url");
		// updateurl starts at the start url; only the left button, Back and the WebViewClient
		// change it.
		updateurl = url;
		String title=getIntent().getStringExtra("title");
		/* 初始化View */
		initview(title);
		/* webview加载url */
		webView.loadUrl(url);
	}
	
	public void initview(String name) {
		webView = (WebView) findViewById(R.id.wv_push_news);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		handyView=(HandyView)findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText(name);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the Back key: a help-page url reloads the start url, and any other
				// page closes the screen.
				if (updateurl.startsWith("http://wx.medportal.example/PersonalCenter/help?ID=")) {
					webView.loadUrl(url);
					updateurl = url;
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled here; other keys, such as volume, keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// On a help page, go back to the start page instead of leaving
		if (updateurl.startsWith("http://wx.medportal.example/PersonalCenter/help?ID=")) {
			webView.loadUrl(url);
			updateurl = url;
			// After reloading the start page it returns false.
			return false;
		} else {
			// Any other page closes the screen, and the super call below still receives the Back
			// key.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.endsWith(".mp4")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type = "video/*";
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, type);
				startActivity(intent);
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse(url);
				intent.setData(data);
				startActivity(intent);
				// updateurl takes the tel: url, so a later Back finishes the screen instead of
				// reloading.
				updateurl = url;
			} else {
				view.loadUrl(url);
				updateurl = url;
			}
			// Returning true for every url stops the WebView from loading it on its own; the else
			// branch loads it explicitly.
			return true;
		};

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, so pages with certificate errors are not shown.
			handler.cancel();
		};
	}
}
