/*
 * Shows symptoms_list.html inside IntelligentListActivity and fills it with the body-part list for
 * the "sex" argument. onActivityCreated sets up the toolbar and loads the page. onPageLoaded then
 * starts a BodyList request on a new thread and shows progress. handler hides progress and passes
 * the JSON array to the page's BindData. GoPage opens IntelligentSymptomFragment for the chosen
 * symptom, reusing the sex that onPageLoaded stored.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.IntelligentListActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.view.HandyView;
import com.tencent.smtt.sdk.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentBobyListFragment extends X5Fragment {

	
	/**
	 * The bundle must carry "sex"; onPageLoaded reads it.
	 */
	public static IntelligentBobyListFragment newInstance(Bundle bundle) {
		IntelligentBobyListFragment fragment = new IntelligentBobyListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	/** 父窗口顶部控制工具条 */
	private HandyView parentHandyView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		
		FragmentActivity activity = getActivity();
		// Only an IntelligentListActivity host supplies the toolbar; otherwise parentHandyView
		// stays null and the next line throws NullPointerException.
		if (activity instanceof IntelligentListActivity) {
			this.parentHandyView = ((IntelligentListActivity) activity).handyView;
		}
		this.parentHandyView.setMiddleViewText("部位列表");
		// Back closes the whole activity rather than popping a fragment.
		this.parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mPage = "symptoms_list.html";
		mWebView.loadUrl(mBasePath + mPage);
	}
	
	@Override
	protected void onPageLoaded(WebView view, String url) {
		// Stored in the field so GoPage can pass the same value on. A missing argument makes it
		// null and replaces the "" default.
		sex = getArguments().getString("sex");
		
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("sex", sex));
		GeneralRunnable thread = new GeneralRunnable(handler,
				getActivity(), postdata, CtHttpHelper.BodyList);
		// Paired with the timestamp printed in handler, so the log shows how long the request
		// took.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time=df.format(new Date());// new Date()为获取当前系统时间
        System.out.println("threadstart================>" + time);
		new Thread(thread).start();
		((BaseActivity) getActivity()).showProgress();
	}
	
	/** 异步加载消息 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return; // the fragment has left its activity
			((BaseActivity) getActivity()).hideProgress();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
	        String time=df.format(new Date());// new Date()为获取当前系统时间
	        System.out.println("handleMessage================>" + time);
			switch (msg.what) {
			case 0:
				if ("" != msg.obj) {
						// A what of 0 carries a JSONArray. It is bound as one escaped string
						// argument.
						final JSONArray array = (JSONArray) msg.obj;

						mWebView.post(new Runnable() {  
				            @Override
		                public void run() {
		                    mWebView.loadUrl("javascript:BindData('" + escapeForJsString(array.toString()) + "')");  
		                }  
		            });
				}
				break;
			// An error is only logged; the page keeps whatever it showed before.
			case -1:
				System.out.println("handleMessage================>MSG_ERROR");
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Data calls from this page are ignored.
	 */
	@Override
	public void LoadData(JSONObject json) {

	}
	
	/**
	 * Renames the page's "symptom_id" to "id" for IntelligentSymptomFragment. A missing key prints
	 * the exception, and no fragment is opened.
	 */
	@Override
	public void GoPage(JSONObject json) {
		Bundle bundle = new Bundle();
		try {
			bundle.putString("id", json.getString("symptom_id"));
			bundle.putString("sex", sex);
			bundle.putString("page", json.getString("page"));
			((BaseActivity) getActivity())
					.changeFragment(IntelligentSymptomFragment.newInstance(bundle));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty until onPageLoaded runs. A GoPage call before then passes "".
	 */
	String sex = "";

	/**
	 * Same escaping as the other fragments: backslash, quotes, %, CR, LF and U+2028/U+2029 are
	 * escaped so the JSON fits in a single-quoted JavaScript string. For example, it's becomes
	 * it\x27s.
	 */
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
	
}
