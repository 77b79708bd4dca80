/*
 * Shows disease.html with the details of one disease, inside either IntelligentActivity or
 * IntelligentListActivity. onActivityCreated sets up the toolbar and loads the page. Each time the
 * page loads, onPageLoaded requests the disease named by the "id" argument and shows progress.
 * handler hides progress, strips escaped line breaks from the answer and passes it to the page's
 * BindData. GoPage ignores its JSON and opens RegisterHospitalActivity.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.IntelligentActivity;
import com.obvilix.ctmy.activity.IntelligentListActivity;
import com.obvilix.ctmy.activity.RegisterHospitalActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.view.HandyView;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IntelligentDiseaseDetailFragment extends X5Fragment {

	public static IntelligentDiseaseDetailFragment newInstance(Bundle bundle) {
		IntelligentDiseaseDetailFragment fragment = new IntelligentDiseaseDetailFragment();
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
		// Any host other than these two makes the cast in the else branch throw
		// ClassCastException.
		if (activity instanceof IntelligentActivity) {
			this.parentHandyView = ((IntelligentActivity) activity).handyView;
		}else {
			this.parentHandyView = ((IntelligentListActivity) activity).handyView;
		}
		this.parentHandyView.setMiddleViewText("疾病详情");
		this.parentHandyView.setRightVisibility(View.GONE);
		// Back pops this fragment and returns to the previous one.
		this.parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).backFragment();
			}
		});

		mPage = "disease.html";
		mWebView.loadUrl(mBasePath + mPage);
	}
	
	@Override
	protected void onPageLoaded(WebView view, String url) {
		Bundle bundle = getArguments();
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("id", bundle.getString("id")));
		IntelligentRunnable thread = new IntelligentRunnable(handler,
				getActivity(), postdata, CtHttpHelper.DiseaseDetail);
		new Thread(thread).start();
		((BaseActivity) getActivity()).showProgress();
	}
	
	/** 异步加载消息 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The early return also skips hideProgress.
			if (getActivity() == null) return; // the fragment has left its activity
			((BaseActivity) getActivity()).hideProgress();
			switch (msg.what) {
			case 0:
				if ("" != msg.obj) {
						JSONObject data = (JSONObject)msg.obj;
						// The regexes match a backslash followed by r or n in the JSON text, so
						// the escaped sequences are removed. For example, the text "a\r\nb"
						// becomes "ab", and the page sees no line breaks.
						final String replacedata = data.toString().replaceAll("\\\\r", "").replaceAll("\\\\n","");
						
						mWebView.post(new Runnable() {  
					            @Override
					            public void run() {  
					                // The cleaned text is still escaped, so quotes and backslashes
					                // left in it cannot end the JavaScript string.
					                mWebView.loadUrl("javascript:BindData('" + escapeForJsString(replacedata) + "')");  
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
	 * Escapes backslash, quotes, %, CR, LF and U+2028/U+2029 so the text fits in a single-quoted
	 * JavaScript string. For example, x"y becomes x\x22y.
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
	 * Every page navigation from here opens hospital registration; the JSON is not read.
	 */
	@Override
	public void GoPage(JSONObject json) {
		Intent register = new Intent(
				getActivity(),
				RegisterHospitalActivity.class);
		startActivity(register);
	}
}
