/*
 * Shows possibleDisease_list.html with the diseases possibly matching a symptom and a sex taken
 * from the arguments. It runs inside IntelligentActivity or IntelligentListActivity.
 * onActivityCreated sets up the toolbar and loads the page. onPageLoaded sends one DiseaseList
 * request at a time, guarded by isLoading. handler clears the flag and binds the JSON array
 * through BindData. GoPage opens IntelligentDiseaseDetailFragment for the chosen disease.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.IntelligentActivity;
import com.obvilix.ctmy.activity.IntelligentListActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.view.HandyView;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentDiseaseFragment extends X5Fragment {

	/**
	 * The bundle must carry "id" and "sex"; onPageLoaded sends both.
	 */
	public static IntelligentDiseaseFragment newInstance(Bundle bundle) {
		IntelligentDiseaseFragment fragment = new IntelligentDiseaseFragment();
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
		// Any host other than these two makes the else-branch cast throw ClassCastException.
		if (activity instanceof IntelligentActivity) {
			this.parentHandyView = ((IntelligentActivity) activity).handyView;
		}else {
			this.parentHandyView = ((IntelligentListActivity) activity).handyView;
		}
		this.parentHandyView.setMiddleViewText("疾病列表");
		this.parentHandyView.setRightVisibility(View.GONE);
		this.parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).backFragment();
			}
		});

		mPage = "possibleDisease_list.html";
		mWebView.loadUrl(mBasePath + mPage);
	}
	
	/**
	 * Set while the list is fetched and cleared by its answer, so the page shown again after Back
	 * from the detail fetches it again.
	 */
	boolean isLoading = false;
	@Override
	protected void onPageLoaded(WebView view, String url) {
		// A page load while a request is still open sends no second request. Unlike the other
		// fragments, no progress indicator is shown.
		if (!isLoading) {
			isLoading = true;
			Bundle bundle = getArguments();
			List<NameValuePair> postdata = new ArrayList<NameValuePair>();
			postdata.add(new BasicNameValuePair("id", bundle.getString("id")));
			postdata.add(new BasicNameValuePair("sex", bundle.getString("sex")));
			GeneralRunnable thread = new GeneralRunnable(handler,
					getActivity(), postdata, CtHttpHelper.DiseaseList);
			new Thread(thread).start();
		}
	}
	
	/** 异步加载消息 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared for every what value, so a failed request is retried on the next page load.
			isLoading = false;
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
			default:
				break;
			}

		}
	};
	
	/**
	 * Escapes backslash, quotes, %, CR, LF and U+2028/U+2029 so the array text fits in a
	 * single-quoted JavaScript string. For example, a\b becomes a\\b.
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

	/**
	 * Data calls from this page are ignored.
	 */
	@Override
	public void LoadData(JSONObject json) {
		
	}
	
	/**
	 * Renames the page's "disease_id" to "id" for the detail fragment. No sex is passed on,
	 * because the detail request sends only the id. A missing key prints the exception and nothing
	 * opens.
	 */
	@Override
	public void GoPage(JSONObject json) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("id", json.getString("disease_id"));
			bundle.putString("page", json.getString("page"));
			((BaseActivity) getActivity())
					.changeFragment(IntelligentDiseaseDetailFragment.newInstance(bundle));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
