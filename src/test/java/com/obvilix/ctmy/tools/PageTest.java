package com.obvilix.ctmy.tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.JavaScriptAgent;

/**
 * Base of the tests of screens that show a page: in Robolectric no JavaScript runs, so these act as
 * the page would through the bridge and read the javascript: calls the app makes back.
 */
public abstract class PageTest extends BackendTest {

	/** The page view of the fragment the activity shows now. */
	static WebView page(FragmentActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.simple_fragment).getView()
				.findViewById(R.id.webView);
	}

	/** The address the page view last loaded: its page, or the app's last javascript: call. */
	static String url(FragmentActivity activity) {
		return shadowOf(page(activity)).getLastLoadedUrl();
	}

	/** The page's message to the app, {cmd, extra}, as the page posts it. */
	static void post(FragmentActivity activity, String message) {
		((JavaScriptAgent) shadowOf(page(activity)).getJavascriptInterface("AppBridge")).postMessage(message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page has finished loading. */
	static void loaded(FragmentActivity activity) {
		WebView view = page(activity);
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView lastView;
	private static String lastCall;

	/** Waits for the app's next call of the page's function fn and returns it. */
	static String called(final FragmentActivity activity, final String fn) throws Exception {
		waitUntil(() -> url(activity).startsWith("javascript:" + fn + "(")
				&& (page(activity) != lastView || !url(activity).equals(lastCall)));
		lastView = page(activity);
		lastCall = url(activity);
		return lastCall;
	}

	/** A javascript: call with the escapes of its quoted arguments taken out, to look for values in. */
	static String text(String call) {
		return call.replace("\\x22", "\"").replace("\\x27", "'").replace("\\", "");
	}
}
