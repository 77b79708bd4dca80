/*
 * Sets up a WebView page once per view and relays the page's three bridge calls to this fragment
 * on the main thread. The base versions of those calls do nothing, so a subclass overrides only
 * the ones its page uses. Page start shows the loading view; page finish hides it and then calls
 * onPageLoaded.
 */
package com.obvilix.ctmy.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.obvilix.ctmy.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

/**
 * 网页界面基类: hosts a page that talks to the app through the JavaScriptAgent registered as
 * "AppBridge". Subclasses override the page calls they answer and load their page once
 * super.onActivityCreated has returned.
 */
public class X5Fragment extends Fragment implements IJavascriptAgentInterface {
	protected WebView mWebView;
	protected String mPage;
	/** 智能导诊页面所在目录 */
	protected String mBasePath = "file:///android_asset/intelligent/";
	private View mLoading;
	private boolean mInited;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		mWebView = (WebView) view.findViewById(R.id.webView);
		mLoading = view.findViewById(R.id.pb_web_loading);
		// Each onCreateView makes a new WebView, so the flag is cleared and init sets up the new
		// view as well.
		mInited = false;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Sets up the page view: settings, page events and the bridge. Once per view.
	 */
	protected void init() {
		// Subclasses may call init themselves before or after onActivityCreated; the flag keeps
		// the settings and the bridge from being added twice to one view.
		if (mInited) {
			return;
		}
		mInited = true;
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The loading view is hidden before the hook runs, so a subclass's onPageLoaded
				// sees the page already shown.
				hideLoading();
				onPageLoaded(view, url);
			}
		});
		// 页面的调用来自 JavaScript 线程, 转到 UI 线程再交给本界面
		mWebView.addJavascriptInterface(new JavaScriptAgent(new IJavascriptAgentInterface() {
			@Override
			public void LoadSex(final JSONObject json) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						// The qualified this is needed: a plain LoadSex here would call this
						// anonymous agent's own method, which would post itself again without end.
						X5Fragment.this.LoadSex(json);
					}
				});
			}

			@Override
			public void LoadData(final JSONObject json) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						X5Fragment.this.LoadData(json);
					}
				});
			}

			@Override
			public void GoPage(final JSONObject json) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						X5Fragment.this.GoPage(json);
					}
				});
			}
		}), "AppBridge");
	}

	/**
	 * Runs the call on the UI thread while the fragment still has its activity.
	 */
	private void runOnUi(final Runnable call) {
		// The activity check runs when the post is handled, not when it is made, so a call that
		// arrives after the fragment is detached is dropped.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					call.run();
				}
			}
		});
	}

	/**
	 * 页面加载完成
	 */
	protected void onPageLoaded(WebView view, String url) {
	}

	/**
	 * Can be called from any thread; when the fragment has no activity, no toast is shown.
	 */
	public void showToastShort(final String msg) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 隐藏加载提示
	 */
	public void hideLoading() {
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * The three page calls do nothing by default and are reached only through runOnUi, on the main
	 * thread.
	 */
	@Override
	public void GoPage(JSONObject json) {
	}

	@Override
	public void LoadData(JSONObject json) {
	}

	@Override
	public void LoadSex(JSONObject json) {
	}
}
