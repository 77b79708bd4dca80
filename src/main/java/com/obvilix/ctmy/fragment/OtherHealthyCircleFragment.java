/*
 * Hosts a bundled health-circle HTML page, chosen by the "page" argument, in an X5 WebView, and
 * feeds it server data about the user given by the id argument. Requests send the UserId argument
 * as UserID and id as TUserID or ActionID. Once the page loads, a background GetPersonal request
 * for page 1 starts, and its reply goes to the page's BindDataDetail. The page's later JSON
 * requests arrive in LoadData, which starts one of three requests by conId, and in GoPage, which
 * swaps in a detail fragment or opens the follow list. Each request reports to its own main-thread
 * Handler, and data goes back to the page as JavaScript run through loadUrl.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.CircleFollowActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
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

// 健康圈接收界面js界面
public class OtherHealthyCircleFragment extends X5Fragment {
	HandyView parentHandyView;
	String UserId;
	String id;

	public static OtherHealthyCircleFragment newInstance(Bundle bundle) {
		OtherHealthyCircleFragment fragment = new OtherHealthyCircleFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header bar is set up before the page loads, so its title and back button are in
		// place from the start.
		inithandy();
		Bundle bundle = getArguments();
		UserId = bundle.getString("UserId");
		id = bundle.getString("id");
		// If "page" is absent, string concatenation yields a URL ending in "null", which
		// onPageLoaded checks for.
		mWebView.loadUrl("file:///android_asset/healthcircle/"
				+ bundle.getString("page"));
	}

	@Override
	protected void onPageLoaded(WebView view, String url) {
		// Skips the request when no page was named; otherwise it asks for page 1 with 10 items and
		// shows the progress that findlisthandler hides.
		if (!"file:///android_asset/healthcircle/null".equals(url)) {
			List<NameValuePair> FindList = new ArrayList<NameValuePair>();
			FindList.add(new BasicNameValuePair("PageIndex", "1"));
			FindList.add(new BasicNameValuePair("PageSize", 10 + ""));
			FindList.add(new BasicNameValuePair("UserID", UserId));
			FindList.add(new BasicNameValuePair("TUserID", id));
			IntelligentRunnable FindListthread = new IntelligentRunnable(
					findlisthandler, getActivity(), FindList,
					CtHttpHelper.GetPersonal);
			new Thread(FindListthread).start();
			((BaseActivity) getActivity()).showProgress();
		}
	}

	@Override
	public void LoadData(JSONObject json) {
		try {
			String conId = json.getString("conId");
			// conId "1" asks GetCircleType for the shown user's circles, answered in listhandler.
			// "2" fetches the given page of the personal list through findlisthandler. Any other
			// value sends a follow action whose IsOnclick comes from the JSON's "type". A missing
			// key throws JSONException, which is only printed, so no request starts.
			if ("1".equals(conId)) {
				List<NameValuePair> FindList = new ArrayList<NameValuePair>();
				FindList.add(new BasicNameValuePair("UserID", id));
				GeneralRunnable FindListthread = new GeneralRunnable(
						listhandler, getActivity(), FindList,
						CtHttpHelper.GetCircleType);
				new Thread(FindListthread).start();
			} else if ("2".equals(conId)) {
				List<NameValuePair> FindList = new ArrayList<NameValuePair>();
				FindList.add(new BasicNameValuePair("PageIndex", json.getString(
						"page")));
				FindList.add(new BasicNameValuePair("PageSize", 10 + ""));
				FindList.add(new BasicNameValuePair("UserID", UserId));
				FindList.add(new BasicNameValuePair("TUserID", id));
				IntelligentRunnable FindListthread = new IntelligentRunnable(
						findlisthandler, getActivity(), FindList,
						CtHttpHelper.GetPersonal);
				new Thread(FindListthread).start();
			} else {
				List<NameValuePair> followList = new ArrayList<NameValuePair>();
				followList.add(new BasicNameValuePair("Type", "1"));
				followList.add(new BasicNameValuePair("IsOnclick", json
						.getString("type")));
				followList.add(new BasicNameValuePair("UserID", UserId));
				followList.add(new BasicNameValuePair("ActionID", id));
				ReplyRunnable Followthread = new ReplyRunnable(followhandler,
						getActivity(), followList, CtHttpHelper.Action);
				new Thread(Followthread).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void GoPage(JSONObject json) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("page", json.getString("page"));
			bundle.putString("UserId", UserId);
			// Only these three page names act. Any other value is ignored, and a missing "page" or
			// "id" ends in the catch.
			if ("post_detail.html".equals(json.getString("page"))) {
				bundle.putString("id", json.getString("id"));
				((BaseActivity) getActivity())
						.changeFragment(HealthyCirclePostDetailFragment
								.newInstance(bundle));
			} else if ("circle_detail.html".equals(json.getString("page"))) {
				bundle.putString("id", json.getString("id"));
				((BaseActivity) getActivity()).changeFragment(CircleDetailFragment
						.newInstance(bundle));
			} else if ("focusList".equals(json.getString("page"))) {
				Intent intent = new Intent(getActivity(),
						CircleFollowActivity.class);
				intent.putExtra("Id", id);
				// For the follow list, the JSON's "id" is the list type, while the fragment's id
				// is the user whose list is shown.
				intent.putExtra("Type", json.getString("id"));
				intent.putExtra("UserId", UserId);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void inithandy() {
		FragmentActivity activity = getActivity();
		if (activity instanceof HealthyCircleActivity) {
			parentHandyView = ((HealthyCircleActivity) activity).handyView;
		}
		// The back button pops this fragment through BaseActivity rather than finishing the
		// activity.
		parentHandyView.setMiddleViewText("TA的资料");
		parentHandyView.setRightVisibility(View.GONE);
		parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BaseActivity) getActivity()).backFragment();
			}
		});
	}

	private Handler followhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				break;
			}
		}
	};
	private Handler listhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only a non-empty reply is cast to JSONArray and sent on.
				if ("" != msg.obj) {
					final JSONArray array = (JSONArray) msg.obj;
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							// 数据作为转义后的JS字符串传入
							mWebView.loadUrl("javascript:BindData("
									+ JSONObject.quote(array.toString()).replace("%", "\\x25") + ")");
						}
					});

				}
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if ("" != msg.obj) {
					final JSONArray array = (JSONArray) msg.obj;
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:BindData("
									+ JSONObject.quote(array.toString()).replace("%", "\\x25") + ")");
						}
					});
				}
				break;

			}
		}
	};
	private Handler findlisthandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return; // the fragment has left its activity
			((BaseActivity) getActivity()).hideProgress();
			switch (msg.what) {
			case 0:
				if ("" == msg.obj) {
					break;
				}
				JSONObject obj = (JSONObject) msg.obj;
				JSONObject objinfo;
				try {
					// The reply must hold a "list" object and an "info" array. They reach
					// BindDataDetail as two quoted strings, info first and then list.
					objinfo = obj.getJSONObject("list");
					JSONArray info = obj.getJSONArray("info");
					mWebView.loadUrl("javascript:BindDataDetail("
							+ JSONObject.quote(info.toString()).replace("%", "\\x25") + ","
							+ JSONObject.quote(objinfo.toString()).replace("%", "\\x25")
							+ ")");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
