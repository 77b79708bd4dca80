/*
 * Shows a health-circle detail page from a bundled HTML asset in a web view and fills it with data
 * fetched on worker threads. newInstance stores the arguments bundle. onActivityCreated sets up
 * the host's title bar, reads UserId and id, and loads the asset named by "page". LoadData and
 * GoPage override base-class hooks that take a JSONObject. LoadData either requests a page of
 * posts or sends a follow action, and GoPage opens a post detail or the posting screen. Post lists
 * come back through findlisthandler, which passes them to the page's BindDataDetail function
 * through a javascript: URL.
 */
package com.obvilix.ctmy.fragment;

import android.annotation.SuppressLint;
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

@SuppressLint("NewApi")
public class CircleDetailFragment extends X5Fragment {
	/**
	 * The host's title bar; it is assigned only when the host is HealthyCircleActivity, so
	 * inithandy expects that host.
	 */
	HandyView parentHandyView;
	/**
	 * Copied from the arguments in onActivityCreated and sent as UserID in every request.
	 */
	String UserId;
	/**
	 * Sent as Type when listing posts and as ActionID for follow actions, and passed as cId to the
	 * posting screen.
	 */
	String id;
	public static CircleDetailFragment newInstance(Bundle bundle){
		CircleDetailFragment fragment = new CircleDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inithandy();
		// Requires arguments set through newInstance; getArguments() is dereferenced without a
		// check.
		Bundle bundle  =getArguments();
		UserId=bundle.getString("UserId");
		id=bundle.getString("id");
		mWebView.loadUrl("file:///android_asset/healthcircle/"+bundle.getString("page"));
		
	}
	
	@Override
	protected void onPageLoaded(WebView view, String url) {
		String str="file:///android_asset/healthcircle/null";
		str.equals(url);
	}
	/**
	 * Requests the first page of 10 posts for this circle from GetRMCircleByID on a new thread;
	 * the reply arrives in findlisthandler.
	 */
	protected void LoadNetWorkData(){
		//网络获取
	    List<NameValuePair> FindList = new ArrayList<NameValuePair>();
	    FindList.add(new BasicNameValuePair("PageIndex", "1"));
	    FindList.add(new BasicNameValuePair("PageSize", "10"));
	    FindList.add(new BasicNameValuePair("Type", id));
	    FindList.add(new BasicNameValuePair("UserID", UserId));
	    IntelligentRunnable FindListthread = new IntelligentRunnable(findlisthandler, 
	    		getActivity(), FindList ,CtHttpHelper.GetRMCircleByID);
	    new Thread(FindListthread).start();
	}
	@Override
	public  void  LoadData(JSONObject json){
		try {
			//网络获取
			
			if(!"".equals(json.getString("page"))){
				List<NameValuePair> FindList = new ArrayList<NameValuePair>();
			    FindList.add(new BasicNameValuePair("PageIndex", json.getString("page")));
			    FindList.add(new BasicNameValuePair("PageSize", "10"));
			    FindList.add(new BasicNameValuePair("UserID", UserId));
			    FindList.add(new BasicNameValuePair("Type", id));
			    // conId picks the endpoint: "2" uses GetRMCircleByID and "1" uses GetCircleByID.
			    // Any other value sends nothing.
			    if("2".equals(json.getString("conId"))){
				    IntelligentRunnable FindListthread = new IntelligentRunnable(findlisthandler, 
				    		getActivity(), FindList ,CtHttpHelper.GetRMCircleByID);
				    new Thread(FindListthread).start();
			    }else if("1".equals(json.getString("conId"))){
			    	IntelligentRunnable FindListthread = new IntelligentRunnable(findlisthandler, 
				    		getActivity(), FindList ,CtHttpHelper.GetCircleByID);
				    new Thread(FindListthread).start();
			    }
			}else if(!"".equals(json.getString("type"))){
				List<NameValuePair> followList = new ArrayList<NameValuePair>();
				followList.add(new BasicNameValuePair("Type", json.getString("type")));
				// conId is reused here as the IsOnclick flag, while id names the circle being
				// acted on.
				followList.add(new BasicNameValuePair("IsOnclick",json.getString("conId")));
				followList.add(new BasicNameValuePair("UserID", UserId));
				followList.add(new BasicNameValuePair("ActionID", id));
				ReplyRunnable  Followthread=new ReplyRunnable (followhandler,getActivity(),followList,CtHttpHelper.Action);
				new Thread(Followthread).start();
			}else{
				//网络获取
			    LoadNetWorkData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void  GoPage(JSONObject json){
		// The base GoPage runs first. The bundle then carries page, UserId and the tapped id. "id"
		// is read before branching, so JSON without it aborts both targets, including "post".
		super.GoPage(json);
		//为帖子跳转到详情，为详情跳到发布页面
		Bundle bundle = new Bundle();
		try {
			bundle.putString("page", json.getString("page"));
			bundle.putString("UserId", UserId);
			bundle.putString("id", json.getString("id"));
			if("post_detail.html".equals(json.getString("page"))){
				((BaseActivity)getActivity()).changeFragment(HealthyCirclePostDetailFragment.newInstance(bundle));
			}else if("post".equals(json.getString("page"))){
				Intent intent = new Intent(getActivity(), HealthyCirclePostActivity.class);
				// cId is this circle's own id, not the id from the JSON.
				intent.putExtra("cId", id);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
		
	/**
	 * Titles the bar, hides its right view and makes the left button pop back to the previous
	 * fragment.
	 */
	private  void inithandy(){
		FragmentActivity activity = getActivity();
		if(activity instanceof HealthyCircleActivity){
			parentHandyView = ((HealthyCircleActivity)activity).handyView;
		}
		parentHandyView.setMiddleViewText("圈子详情");
		parentHandyView.setRightVisibility(View.GONE);
			
		parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).backFragment();
			}
		});
			
	}
	/**
	 * Both result codes are ignored, so a follow action does not refresh the page.
	 */
	private Handler followhandler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					break;
				case 1:
					
					
					break;
			}
		}
	};

	private Handler findlisthandler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Code 0 carries the reply. Any object other than the "" marker is cast to
					// JSONObject.
					if(""!=msg.obj){
						JSONObject obj=(JSONObject) msg.obj;
						final JSONObject objinfo;
						try {
							// Expects a "tinfo" object and an "info" array. If either is missing,
							// JSONException is logged and the page is left as it was.
							objinfo = obj.getJSONObject("tinfo");
							final JSONArray info=obj.getJSONArray("info");
							// escaped so the JSON text stays inside the single-quoted JS arguments, % too
							// (the javascript: URL is percent-decoded)
							final String infoArg = HealthyCircleFragment.escapeJs(info.toString());
							final String objinfoArg = HealthyCircleFragment.escapeJs(objinfo.toString());
							// Posting to the web view queues loadUrl on the view's own thread.
							mWebView.post(new Runnable() {
								@Override
								public void run() {
									// The list array is the first argument and the tinfo object is
									// the second.
									mWebView.loadUrl("javascript:BindDataDetail('"+infoArg+"','"+objinfoArg+"')");
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					break;
				case 1:
					
					
					break;
			}
		}
	};

}
