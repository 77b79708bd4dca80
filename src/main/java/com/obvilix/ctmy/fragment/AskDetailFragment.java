/*
 * Shows a question's chat page in an X5 WebView hosted by AskDetailActivity and answers the
 * requests the page sends back. onActivityCreated reads the question id, type, ask flag, doctor id
 * and date from the arguments and loads the bundled chat.html. The page then calls LoadData with
 * an action. "askDetail" passes the ask flag to the page and fetches the question info on a worker
 * thread; handler receives the reply and feeds it to the page's BindData. "ask" posts the user's
 * text together with the stored fields, and mhandler reports the outcome as a toast.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.AskDetailActivity;
import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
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

public class AskDetailFragment extends X5Fragment{

	public static AskDetailFragment newInstance(Bundle bundle) {
		AskDetailFragment fragment = new AskDetailFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	private HandyView parentHandyView;

	String Id;
	String Type;
	Boolean ask;
	String DoctorID;
	String Date;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();

		FragmentActivity activity = getActivity();
		// The host must be an AskDetailActivity. Any other host leaves parentHandyView null for
		// the title and back-button calls that follow.
		if (activity instanceof AskDetailActivity) {

			parentHandyView = ((AskDetailActivity) activity).handyView;
		}

		parentHandyView.setMiddleViewText("问题详情");
		parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		Bundle bundle = getArguments();
		Id = bundle.getString("Id");
		Type = bundle.getString("Type");
		// getBoolean returns false when "ask" is missing, so the page's Flag call receives either
		// 'true' or 'false'.
		ask = bundle.getBoolean("ask");
		DoctorID = bundle.getString("DoctorID");
		Date = bundle.getString("Date");
		
		mPage = "chat.html";
		mWebView.loadUrl("file:///android_asset/ask/" + mPage);
	}
	
	
	@Override
	protected void onPageLoaded(WebView view, String url) {
	}
	
	@Override
	public void GoPage(JSONObject json) {
		
	}
	
	@Override
	public void LoadData(JSONObject json){
		try {
			if("askDetail".equals(json.getString("action"))){
				mWebView.post(new Runnable() {
					public void run() {
						// post queues the loadUrl on the view's own thread. The Boolean is
						// concatenated as text, so the page receives the string 'true' or 'false'.
						mWebView.loadUrl("javascript:Flag('" + ask + "')");
					}
				});
				
				List<NameValuePair> postdata = new ArrayList<NameValuePair>();
				postdata.add(new BasicNameValuePair("QuestionIdentity", Id));
				// The request runs on a new thread and its result comes back through handler. The
				// progress indicator shown next is hidden in handler's handleMessage.
				GeneralRunnable thread = new GeneralRunnable(handler,getActivity(),postdata,CtHttpHelper.GetQuestionInfo);
				new Thread(thread).start();
				
				((BaseActivity)getActivity()).showProgress();
			}else if("ask".equals(json.getString("action"))){
				List<NameValuePair> postdata = new ArrayList<NameValuePair>();
				// If no UserID has been stored, the default 0 is sent as "0".
				postdata.add(new BasicNameValuePair("UserId", ""+ getActivity().getSharedPreferences("userinfo", 0).getInt("UserID", 0)));
				// Strips ".0" from the id, so "12.0" is sent as "12". DoctorID has to be present
				// in the arguments, since replace is called on it.
				postdata.add(new BasicNameValuePair("DoctorID", DoctorID.replace(".0","")));
				postdata.add(new BasicNameValuePair("Date", Date));
				postdata.add(new BasicNameValuePair("QuestionIdentity", Id));
				postdata.add(new BasicNameValuePair("Type", Type));
				postdata.add(new BasicNameValuePair("Contents", json.getString("context")));
				
				ReplyRunnable replyRunnable = new ReplyRunnable(mhandler,getActivity(),postdata,CtHttpHelper.Interrogation);
				new Thread(replyRunnable).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the question-info reply and hides the progress shown in LoadData. A reply that comes
	 * after the fragment has left its activity is dropped.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return;
			((BaseActivity)getActivity()).hideProgress();
			switch (msg.what) {

			case 0:
				if("" != msg.obj){
					// A non-empty reply is expected to be a JSONArray. It is escaped before being
					// placed inside the quoted BindData argument.
					final JSONArray array = (JSONArray) msg.obj;
					mWebView.post(new Runnable() {
						public void run() {
							mWebView.loadUrl("javascript:BindData('" + toJsStringLiteral(array.toString()) + "')");
						}
					});
				}
				break;
			}
		}
	};
	
	private static String toJsStringLiteral(String s) {
		return s.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
	
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) return;
			((BaseActivity)getActivity()).hideProgress();
			// Code 0 means the question was posted and -1 means it failed. When obj is set, its
			// text replaces the default message. Any other code only hides the progress.
			switch (msg.what) {

			case 0:
				if(msg.obj == null){
					showToastShort("提问成功");
				}else{
					showToastShort(msg.obj.toString());
				}
				break;
			case -1:
				if(msg.obj == null){
					showToastShort("提问失败");
				}else{
					showToastShort(msg.obj.toString());
				}
				break;
			}
		}
	};
}
