/*
 * Shows shops around a coordinate on a page bundled in the app's assets. onActivityCreated reads
 * lat and lng from the arguments and loads the page. When onPageLoaded fires for any URL but the
 * null page, a shop-list query for that spot is started on a worker thread. The handler takes the
 * reply on the main thread, hides the progress indicator and passes the reply's "list" array to
 * the page's BindData. LoadData repeats the query with a keyword, and GoPage opens the detail
 * screen for a shop id.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.BsinessDetailActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsinessMapFragment extends X5Fragment {

	/**
	 * Both stay 0 until onActivityCreated reads them, and are sent as decimal text through lng +
	 * "" (113.5 becomes "113.5").
	 */
	double lat = 0;
	double lng = 0;

	public static BsinessMapFragment newInstance(Bundle bundle) {
		BsinessMapFragment dpm = new BsinessMapFragment();
		dpm.setArguments(bundle);
		return dpm;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Bundle.getDouble gives 0.0 when the key is absent, so a missing coordinate silently
		// queries around 0.
		lat = bundle.getDouble("lat");
		lng = bundle.getDouble("lng");
		mWebView.loadUrl("file:///android_asset/Bsiness/around_position.html");
	}

	@Override
	protected void onPageLoaded(WebView view, String url) {
		// Any loaded URL other than the null page path starts the query.
		if (!"file:///android_asset/Bsiness/null".equals(url)) {
			List<NameValuePair> postdata = new ArrayList<NameValuePair>();
			// The query is always page 1 with at most 99 rows, so nothing past the 99th shop is
			// ever fetched.
			postdata.add(new BasicNameValuePair("PageIndex", "1"));
			postdata.add(new BasicNameValuePair("PageSize", "99"));
			postdata.add(new BasicNameValuePair("lng", lng + ""));
			postdata.add(new BasicNameValuePair("lat", lat + ""));

			IntelligentRunnable runnable = new IntelligentRunnable(handler,
					getActivity(), postdata, CtHttpHelper.GetShopList);
			// The request runs off the main thread; its outcome comes back only through handler,
			// which also hides the progress shown next.
			new Thread(runnable).start();
			((BaseActivity) getActivity()).showProgress();
		}
	}

	@Override
	public void LoadData(JSONObject json) {
		try {
			List<NameValuePair> postdata = new ArrayList<NameValuePair>();
			postdata.add(new BasicNameValuePair("PageIndex", "1"));
			postdata.add(new BasicNameValuePair("PageSize", "99"));
			postdata.add(new BasicNameValuePair("lng", lng + ""));
			postdata.add(new BasicNameValuePair("lat", lat + ""));
			// getString throws if "text" is absent, so no request is sent and no progress
			// indicator appears.
			postdata.add(new BasicNameValuePair("Keyword", json.getString("text")));

			IntelligentRunnable runnable = new IntelligentRunnable(handler,
					getActivity(), postdata, CtHttpHelper.GetShopList);
			new Thread(runnable).start();
			((BaseActivity) getActivity()).showProgress();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void GoPage(JSONObject json) {
		try {
			Intent intent = new Intent(getActivity(), BsinessDetailActivity.class);
			// A JSON without "id" throws here, and no screen is opened.
			intent.putExtra("Id", json.getString("id"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return; // the fragment has left its activity
			((BaseActivity) getActivity()).hideProgress();
			switch (msg.what) {
			case 0:
				if ("" != msg.obj) {
					JSONObject obj = (JSONObject) msg.obj;
					try {
						// getJSONArray throws when "list" is absent; the exception is caught and
						// the page keeps its old content.
						final JSONArray info=obj.getJSONArray("list");
						// The script call is queued on the WebView, so it runs after the current
						// message has finished.
						mWebView.post(new Runnable() {
						    public void run() {
								// escaped so the data cannot leave the JS string literal
								mWebView.loadUrl("javascript:BindData('" + HealthyCircleFragment.escapeJs(info.toString()) + "')");
						    }
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			}
		}
	};

}
