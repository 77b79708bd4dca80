/*
 * Shows one health-circle post in the WebView and relays the page's requests to the server.
 * onActivityCreated sets up the parent toolbar, stores the UserId and id arguments and loads the
 * asset page named by "page". Once that page loads, onPageLoaded asks for page 1 of the detail,
 * and handler binds the answer through BindDataDetail. Later calls from the page reach LoadData,
 * which fetches another page, posts a reply answered by sendhandler, or sends an Action request
 * answered by followhandler. GoPage can open another user's home page.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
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

public class HealthyCirclePostDetailFragment extends X5Fragment {

	public static HealthyCirclePostDetailFragment newInstance(Bundle bundle) {
		HealthyCirclePostDetailFragment fragment = new HealthyCirclePostDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/** 父窗口顶部控制工具条 */
	HandyView parentHandyView;
	/**
	 * Current user's id, sent as UserID in every request built here.
	 */
	String UserId;
	/**
	 * Post id, sent as CircleID, and used as ActionID when the page gives an empty "ID".
	 */
	String id;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		inithandy();
		Bundle bundle = getArguments();
		UserId = bundle.getString("UserId");
		id = bundle.getString("id");

		// A missing "page" argument concatenates as "null", which gives the URL that onPageLoaded
		// skips.
		mWebView.loadUrl("file:///android_asset/healthcircle/"
				+ bundle.getString("page"));
	}

	@Override
	protected void onPageLoaded(WebView view, String url) {
		// With no "page" argument the loaded URL ends in "/null", and no detail request is sent
		// for it.
		if (!"file:///android_asset/healthcircle/null".equals(url)) {
			List<NameValuePair> MyList = new ArrayList<NameValuePair>();
			MyList.add(new BasicNameValuePair("UserID", UserId));
			MyList.add(new BasicNameValuePair("PageIndex", "1"));
			MyList.add(new BasicNameValuePair("PageSize", "10"));
			MyList.add(new BasicNameValuePair("CircleID", id));

			IntelligentRunnable mythread = new IntelligentRunnable(handler,
					getActivity(), MyList, CtHttpHelper.GetCircleDetail);
			new Thread(mythread).start();
			((BaseActivity) getActivity()).showProgress();
		}
	}

	/**
	 * Picks one request from the page's JSON. A non-empty "page" fetches that page of the detail.
	 * Otherwise a non-empty "Contents" is posted as a reply. Otherwise an Action request is sent.
	 * Every key is read with getString, so "page" must be present even for replies and "Contents"
	 * even for actions. A missing key throws JSONException, which is only printed, and nothing is
	 * sent.
	 */
	@Override
	public void LoadData(JSONObject json) {
		try {
			String page = json.getString("page");
			if (!"".equals(page)) {
				List<NameValuePair> MyList = new ArrayList<NameValuePair>();
				MyList.add(new BasicNameValuePair("UserID", UserId));
				MyList.add(new BasicNameValuePair("PageIndex", page));
				MyList.add(new BasicNameValuePair("PageSize", "10"));
				MyList.add(new BasicNameValuePair("CircleID", id));

				// Goes to the same handler as the first page, but no progress indicator is shown
				// here.
				IntelligentRunnable mythread = new IntelligentRunnable(handler,
						getActivity(), MyList, CtHttpHelper.GetCircleDetail);
				new Thread(mythread).start();
			} else  {
				if (!"".equals(json.getString("Contents"))) {
					List<NameValuePair> postdata = new ArrayList<NameValuePair>();
					postdata.add(new BasicNameValuePair("UserID", UserId));
					postdata.add(new BasicNameValuePair("Contents", json.getString("Contents")));
					postdata.add(new BasicNameValuePair("CircleID", id));
					ReplyRunnable thread = new ReplyRunnable(sendhandler,getActivity(), postdata,
							CtHttpHelper.AddCircle);
					new Thread(thread).start();
				}else {
					List<NameValuePair> followList = new ArrayList<NameValuePair>();
					followList.add(new BasicNameValuePair("Type", json.getString("Type")));
					followList.add(new BasicNameValuePair("IsOnclick", json.getString("IsOnclick")));
					followList.add(new BasicNameValuePair("UserID", UserId));
					if ("".equals(json.getString("ID"))) {
						followList.add(new BasicNameValuePair("ActionID", id));
					}else {
						followList.add(new BasicNameValuePair("ActionID", json.getString("ID")));
					}

					ReplyRunnable Followthread = new ReplyRunnable(followhandler,getActivity(), followList,
							CtHttpHelper.Action);
					new Thread(Followthread).start();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds arguments from the page's "page" and "id" plus UserId, but switches fragments only
	 * for "other_homePage.html". For any other page the bundle goes unused.
	 */
	@Override
	public void GoPage(JSONObject json) {
		super.GoPage(json);
		Bundle bundle = new Bundle();
		try {
			bundle.putString("page", json.getString("page"));
			bundle.putString("UserId", UserId);
			bundle.putString("id", json.getString("id"));
			if ("other_homePage.html".equals(json.getString("page"))) {
				((BaseActivity) getActivity())
						.changeFragment(OtherHealthyCircleFragment.newInstance(bundle));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Receives Action answers; every what value falls to default, so the page gets no callback
     * afterwards.
     */
    private Handler followhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			default:
				break;
			}
		}
	};

    /**
     * Receives reply answers; only what 0 calls backmsg() in the page.
     */
    private Handler sendhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			    mWebView.post(new Runnable() {  
		            @Override
		            public void run() {
		                mWebView.loadUrl("javascript:backmsg()");  
		            }  
		        });
 
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 异步加载消息
	 */
	private Handler handler = new Handler() {
		// A late answer then neither hides the progress nor binds data.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return; // the fragment has left its activity
			((BaseActivity) getActivity()).hideProgress();
			switch (msg.what) {
			case 0:
				if ("" != msg.obj) {
						final JSONObject obj = (JSONObject) msg.obj;
						try {
							// The answer needs an "info" object and a "list" array. If either is
							// missing the exception is printed and nothing is bound, though
							// progress is already hidden.
							final JSONObject objinfo = obj.getJSONObject("info");
							final JSONArray info = obj.getJSONArray("list");
						    mWebView.post(new Runnable() {  
                                @Override
				                public void run() {
				                    mWebView.loadUrl("javascript:BindDataDetail('" + escapeForJsString(info.toString()) + "','"+escapeForJsString(objinfo.toString())+"')");  
				                }  
				            });   
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				break;
			default:
				break;
			}
		}
	};

	private static String escapeForJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\x27"); break;
			case '"': sb.append("\\x22"); break;
			case '%': sb.append("\\x25"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * 初始化handy顶部标题导航栏控件
	 */
	private void inithandy() {
		FragmentActivity activity = getActivity();
		// Only a HealthyCircleActivity host supplies the toolbar. With any other host
		// parentHandyView stays null, and the next line throws NullPointerException.
		if (activity instanceof HealthyCircleActivity) {
			this.parentHandyView = ((HealthyCircleActivity) activity).handyView;
		}
		this.parentHandyView.setMiddleViewText("帖子详情");
		this.parentHandyView.setRightVisibility(View.GONE);
		this.parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).backFragment();
			}
		});
	}

}
