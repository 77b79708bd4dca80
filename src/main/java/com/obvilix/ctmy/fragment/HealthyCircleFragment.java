/*
 * Hosts a local HTML page for the health circle in an X5 WebView and serves its data requests.
 * LoadData and GoPage take JSON requests. LoadData picks an action that starts a background
 * request, and the matching handler pushes the reply back into the page through a javascript: URL
 * whose arguments go through escapeJs. GoPage swaps in a detail fragment or opens the post screen.
 * UserId, read from the userinfo preferences in onActivityCreated, gates the actions that need a
 * login; a value of 0 means the user is not logged in.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.activity.HealthyCirclePostActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.view.HandyView;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康朋友圈
 * 
 */
public class HealthyCircleFragment extends X5Fragment {

	HandyView parentHandyView;
	/**
	 * The value 0 is the default when no UserID is stored, and it is treated as not logged in.
	 */
	int UserId;

	public static HealthyCircleFragment newInstance(Bundle bundle) {
		HealthyCircleFragment dpm = new HealthyCircleFragment();
		dpm.setArguments(bundle);
		return dpm;
	}

	@Override
	protected void onPageLoaded(com.tencent.smtt.sdk.WebView view, String url) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inithandy();
		// Read before the page is loaded, so any request that follows the page load already sees
		// the stored user.
		UserId = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE).getInt("UserID", 0);
		mWebView.loadUrl("file:///android_asset/healthcircle/health_circle.html");
	}

	/**
	 * 转义后可安全放入 JavaScript 单引号字符串
	 */
	static String escapeJs(String value) {
		// Backslashes must be escaped before quotes, or the backslash added for each quote would
		// be doubled again. For example, a\b'c becomes a\\b\'c. The javascript: URL is
		// percent-decoded, so % goes as \x25; U+2028/9 go escaped too.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * Receives replies to loadFindList. The obj is a JSONObject with a TypeCount and an info
	 * array, or an empty string when there is no data.
	 */
	private Handler findlisthandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 0:
				if ("" == msg.obj) {

					return;
				}
				final JSONObject obj = (JSONObject) msg.obj;
				final String num = obj.optString("TypeCount");
				try {
					// If the reply has no info array, getJSONArray throws and the page is left
					// unchanged.
					final JSONArray info = obj.getJSONArray("info");
					// The page update is queued on the WebView with post. Both arguments are
					// escaped because they are placed inside single-quoted JavaScript strings.
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:BindDataList('"
									+ escapeJs(info.toString()) + "','" + escapeJs(num) + "')");
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	private Handler followhandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				break;

			default:
				break;
			}
		}
	};
	/**
	 * 获取圈子的列表数据
	 */
	private void loadFindList(String url, String pageIndex, String pageSize,
			String userId) {
		List<NameValuePair> FindList = new ArrayList<NameValuePair>();
		FindList.add(new BasicNameValuePair("PageIndex", pageIndex));
		FindList.add(new BasicNameValuePair("PageSize", pageSize));
		FindList.add(new BasicNameValuePair("UserID", userId));
		// The caller picks the url, either the followed list or the discover list. The reply goes
		// to findlisthandler.
		IntelligentRunnable FindListthread = new IntelligentRunnable(
				findlisthandler, getActivity(), FindList, url);
		new Thread(FindListthread).start();
	}

	/**
	 * 标记为赞
	 */
	private void sayGood(JSONObject json, String userId, String type)
			throws JSONException {
		// Type is the caller's value, IsOnclick is taken from the request's Type field, and
		// ActionID is taken from its UserID field.
		List<NameValuePair> followList = new ArrayList<NameValuePair>();
		followList.add(new BasicNameValuePair("Type", type));
		// getString throws when a field is missing; LoadData catches that, and no request is sent.
		followList.add(new BasicNameValuePair("IsOnclick", json
				.getString("Type")));
		followList.add(new BasicNameValuePair("UserID", userId + ""));
		followList.add(new BasicNameValuePair("ActionID", json
				.getString("UserID")));

		ReplyRunnable Followthread = new ReplyRunnable(followhandler,
				getActivity(), followList, CtHttpHelper.Action);
		new Thread(Followthread).start();
	}

	/**
	 * Receives the circle types from loadCircleList and hands the array to the page's BindData
	 * function.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if ("" == msg.obj) {
					return;
				}
				final JSONArray array = (JSONArray) msg.obj;
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:BindData('"
								+ escapeJs(array.toString()) + "')");
					}
				});
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 加载圈子列表
	 */
	private void loadCircleList() {
		// The circle type request sends no parameters.
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		GeneralRunnable thread = new GeneralRunnable(handler, getActivity(),
				postdata, CtHttpHelper.GetCircleType);
		new Thread(thread).start();
	}

	@Override
	public void LoadData(JSONObject json) {
		try {
			// A missing action, page or pageSize makes getInt throw, and the request is dropped in
			// the catch. Example: {"action":2,"page":1,"pageSize":10} calls loadFindList with the
			// discover url and "1" and "10".
			int actionId = json.getInt("action");
			switch (actionId) {
			case 0:
				// 加载圈子列表
				loadCircleList();
				break;
			case 1:
				// A toast asks the user to log in, and nothing is sent.
				if (UserId == 0) {
					showToastShort("请先登录注册");
					return;
				}
				// 我的关注
				loadFindList(CtHttpHelper.GetMyGZList,
						json.getInt("page") + "", json.getInt("pageSize") + "",
						UserId + "");
				break;
			case 2:
				// 发现列表
				loadFindList(CtHttpHelper.GetFindList, json.getInt("page")
						+ "", json.getInt("pageSize") + "", UserId + "");
				break;
			case 3:
				if (UserId == 0) {
					showToastShort("请先登录注册");
					return;
				}
				// This is the last case, so falling out of the switch needs no break.
				sayGood(json, UserId + "", "1");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void GoPage(JSONObject json) {
		super.GoPage(json);
		try {
			// The login check runs before any field is read, so a logged-out user only sees the
			// toast.
			if (UserId == 0){
				showToastShort("请先登录注册");
				return;
			}
			// The id field is read for every page, including "post". If it is missing, the
			// exception stops all navigation.
			Bundle bundle = new Bundle();
			bundle.putString("page", json.getString("page"));
			bundle.putString("UserId", UserId + "");
			bundle.putString("id", json.getString("id"));
			if ("my_circle.html".equals(json.getString("page"))) {
				((BaseActivity) getActivity())
						.changeFragment(MyCircleFragment.newInstance(bundle));
			} else if ("post_detail.html".equals(json.getString("page"))) {
				((BaseActivity) getActivity())
						.changeFragment(HealthyCirclePostDetailFragment
								.newInstance(bundle));
			} else if ("circle_detail.html".equals(json.getString("page"))) {
				((BaseActivity) getActivity())
						.changeFragment(CircleDetailFragment.newInstance(bundle));
			} else if ("post".equals(json.getString("page"))){
				Intent intent = new Intent(getActivity(),HealthyCirclePostActivity.class);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title bar is taken from the hosting HealthyCircleActivity's handyView. Its left button
	 * finishes that activity.
	 */
	private void inithandy() {
		FragmentActivity activity = getActivity();
		if (activity instanceof HealthyCircleActivity) {
			parentHandyView = ((HealthyCircleActivity) activity).handyView;
		}
		parentHandyView.setMiddleViewText("健康朋友圈");
		parentHandyView.setRightVisibility(View.VISIBLE);
		parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).finish();
			}
		});
	}

}
