package com.obvilix.ctmy.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.fragment.JavaScriptAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/** What the circle tests share: the circle screen as the home tile opens it, and its pages' bridge. */
abstract class CircleBase extends BackendTest {

	static HealthyCircleActivity open() {
		return Robolectric.buildActivity(HealthyCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HealthyCircleActivity.class)).setup().get();
	}

	static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_head_middle)).getText().toString();
	}

	/** The last URL the page had loaded before the app was last asked for something. */
	private static String before;

	/** The page of the fragment shown, once the WebView has told it the page finished loading. */
	static WebView page(FragmentActivity activity, String name) {
		WebView web = (WebView) shown(activity).getView().findViewById(R.id.webView);
		before = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/healthcircle/" + name, before);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	/** Posts a message as the page's script does. */
	static void send(WebView web, int cmd, String extra) throws Exception {
		before = shadowOf(web).getLastLoadedUrl();
		((JavaScriptAgent) shadowOf(web).getJavascriptInterface("AppBridge"))
				.postMessage("{\"cmd\":" + cmd + ",\"extra\":" + extra + "}");
		waitUntil(() -> true);
	}

	/**
	 * Waits for the app's next call of the page function fn and gives its arguments as the page's
	 * script gets them.
	 */
	static List<Object> call(WebView web, String fn) throws Exception {
		waitUntil(() -> {
			String url = shadowOf(web).getLastLoadedUrl();
			return !url.equals(before) && url.startsWith("javascript:" + fn + "(");
		});
		before = shadowOf(web).getLastLoadedUrl();
		return arguments(before, fn);
	}

	static JSONArray array(List<Object> args, int i) throws Exception {
		return new JSONArray((String) args.get(i));
	}

	static JSONObject object(List<Object> args, int i) throws Exception {
		return new JSONObject((String) args.get(i));
	}

	/** The field key of each row, joined with commas. */
	static String column(JSONArray rows, String key) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			all.append(i == 0 ? "" : ",").append(rows.optJSONObject(i).optString(key));
		}
		return all.toString();
	}

	/** The texts of view id in each row the list shows, joined with commas. */
	static String column(ListView list, int id) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			all.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(id)).getText());
		}
		return all.toString();
	}

	static boolean acted(int type, int userId, int target) {
		synchronized (backend) { // read while the stand-in may be answering
			for (Map<String, Object> row : backend.table("circleaction")) {
				if (Backend.num(row.get("Type")) == type && Backend.num(row.get("UserID")) == userId
						&& Backend.num(row.get("ActionID")) == target) {
					return true;
				}
			}
		}
		return false;
	}

	static void click(Activity activity, int id) throws Exception {
		assertTrue(activity.findViewById(id).performClick());
		waitUntil(() -> true);
	}
}
