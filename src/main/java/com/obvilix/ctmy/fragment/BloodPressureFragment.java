/*
 * Shows the bundled blood-pressure page in an X5 WebView inside HealthDocumentActivity and serves
 * the page's requests. The user id is read from preferences when the activity is created. GoPage
 * opens the record or the input fragment and passes it the page name and that id. LoadData with
 * "loadBloodPressureData" fetches the readings on a worker thread, and handler passes the reply to
 * the page's BindData.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.HealthDocumentActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.view.HandyView;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureFragment extends X5Fragment{

	public static BloodPressureFragment newInstance(Bundle bundle) {
		BloodPressureFragment fragment = new BloodPressureFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	private HandyView parentHandyView;

	String UserId;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();

		FragmentActivity activity = getActivity();
		// The host must be a HealthDocumentActivity. Any other host leaves parentHandyView null
		// for the calls that follow.
		if (activity instanceof HealthDocumentActivity) {

			parentHandyView = ((HealthDocumentActivity) activity).handyView;
		}

		parentHandyView.setMiddleViewText("测血压");
		parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// If no UserID has been stored, the default 0 turns into "0", and that id is sent with
		// every request and fragment change.
		UserId = ""+ getActivity().getSharedPreferences("userinfo", 0).getInt("UserID", 0);
		
		mPage = "bloodPressure.html";
		mWebView.loadUrl("file:///android_asset/healthdocument/" + mPage);
	}
	
	
	@Override
	protected void onPageLoaded(WebView view, String url) {
	}
	
	@Override
	public void GoPage(JSONObject json) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("page", json.getString("page"));
			bundle.putString("UserId", UserId);
			
			// Any page name other than bloodPressure_record.html opens the input fragment.
			if("bloodPressure_record.html".equals(json.getString("page"))){
				((BaseActivity)getActivity()).changeFragment(BloodPressureRecordFragment.newInstance(bundle));
			}else{
				((BaseActivity)getActivity()).changeFragment(BloodPressureInputFragment.newInstance(bundle));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void LoadData(JSONObject json){
		try {
			if("loadBloodPressureData".equals(json.getString("action"))){
				List<NameValuePair> postdata = new ArrayList<NameValuePair>();
				postdata.add(new BasicNameValuePair("UserID", UserId));
				// The request runs on a new thread and its reply arrives at handler. The progress
				// indicator shown after the start is hidden there.
				IntelligentRunnable thread = new IntelligentRunnable(handler,getActivity(),postdata,CtHttpHelper.BloodPressure);
				new Thread(thread).start();
				
				((BaseActivity)getActivity()).showProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Escapes text for a single-quoted JavaScript string. Backslashes go first so the added
	 * escapes are not doubled: it\'s becomes it\\\'s. U+2028 and U+2029 end lines inside
	 * JavaScript literals, so they are escaped as well.
	 */
	private static String toJsStringLiteral(String s) {
		return s.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
	
	/**
	 * Hides the progress shown in LoadData. Only what 0 is handled, and nothing once the fragment
	 * has left its activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return;
			((BaseActivity)getActivity()).hideProgress();
			switch (msg.what) {

			case 0:
				// This is a reference check: only the exact "" instance counts, and then the page
				// receives BindData('true'). Any other reply is cast to a JSONObject and sent
				// escaped.
				if("" == msg.obj){
					Boolean flag = true;
					mWebView.post(new Runnable() {
						public void run() {
							mWebView.loadUrl("javascript:BindData('" + String.valueOf(flag) + "')");
						}
					});
				}else{
					final JSONObject obj = (JSONObject) msg.obj;
					mWebView.post(new Runnable() {
						public void run() {
							mWebView.loadUrl("javascript:BindData('" + toJsStringLiteral(obj.toString()) + "')");
						}
					});
				}
			break;
			}
		}
	};
}
