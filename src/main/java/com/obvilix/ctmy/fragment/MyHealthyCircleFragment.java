/*
 * Shows a personal profile screen for the circle and its counters. onCreateViewSafe inflates the
 * layout and binds the views and click listeners through init. It shows the name and description
 * stored in the "userinfo" preferences at once, then starts an IntelligentRunnable with the
 * "UserID" argument. The handler takes message code 0 with a JSONObject and overwrites the name,
 * description, four counters and avatar. onResume resets the shared title bar and sends the same
 * request again, so the values refresh whenever the fragment returns. Clicks open the profile
 * editor or replace this fragment with CircleCollectFragment or CircleFollowFragment, passing the
 * id and a Type code.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.activity.UpdateUserActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyHealthyCircleFragment extends BaseFragment implements View.OnClickListener {


	/**
	 * The bundle must hold an int "UserID", which is used for the requests and passed on when a
	 * row is clicked.
	 */
	public static MyHealthyCircleFragment newInstance(Bundle bundle) {
		MyHealthyCircleFragment f = new MyHealthyCircleFragment();
		f.setArguments(bundle);
		return f;
	}

	View view;

	/* 布局 */
	LinearLayout ly_update, ly_focus, ly_myfocus, ly_collect, ly_good,
			ly_post, ly_reply, ly_mycollect;

	ImageView iv_img;
	TextView tv_name, tv_department, tv_good, tv_collect, tv_myfocus,
			tv_focus;
	/**
	 * The user ID taken from the arguments. It is sent as text in each request and passed on in
	 * click bundles.
	 */
	int id;
	/**
	 * Holds the most recently started request, and each new request replaces it.
	 */
	IntelligentRunnable runnable;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init must run after this line, because it looks up every child view inside this inflated
		// view.
		view = inflater.inflate(R.layout.healthy_circle, null);
		init();

		// The stored profile fills the name and description before the network result arrives, and
		// the handler later overwrites both.
		SharedPreferences sp = getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		tv_name.setText(sp.getString("NickName", ""));
		// An empty stored description shows the fixed placeholder text instead.
		if (StringUtils.isEmpty(sp.getString("Description", ""))) {
			tv_department.setText("暂无个人简介");
		} else {
			tv_department.setText(sp.getString("Description", ""));
		}

		inithandy();


		// 动态拼接ID
		Bundle bundle = getArguments();
		// getInt returns 0 when the key is absent, so the request would then send "0".
		this.id = bundle.getInt("UserID");
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("UserID", String.valueOf(id)));
		this.runnable = new IntelligentRunnable(handler, getActivity(),
				postdata, CtHttpHelper.GetHealthyCirclePersonal);
		new Thread(this.runnable).start();
		
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The title bar belongs to the activity, and other fragments such as MyCircleFragment
		// relabel it, so it is set again on every resume.
		inithandy();
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("UserID", String.valueOf(id)));
		this.runnable = new IntelligentRunnable(handler, getActivity(),
				postdata, CtHttpHelper.GetHealthyCirclePersonal);
		new Thread(this.runnable).start();
	}
	HandyView parentHandyView;
	/**
	 * Sets the title, hides the right button and makes the left button call backFragment on the
	 * host activity.
	 */
	private void inithandy() {
		FragmentActivity parentActivity = getActivity();
		if(parentActivity instanceof HealthyCircleActivity){
			HealthyCircleActivity activity = ((HealthyCircleActivity) parentActivity);
			parentHandyView = activity.handyView;
		}
		parentHandyView.setMiddleViewText("我");
		parentHandyView.setRightVisibility(View.GONE);
		parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).backFragment();
			}
		});
	}

	/**
	 * Only message code 0 is handled, and each result simply overwrites what an earlier one
	 * showed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An obj that is the empty string is skipped, and anything else is cast to
				// JSONObject.
				if ("" != msg.obj) {
					JSONObject json = (JSONObject) msg.obj;

					
					// optString returns "" for a missing key, so an absent field blanks its view
					// instead of throwing.
					tv_name.setText(json.optString("NickName"));
					if (StringUtils.isEmpty(json.optString("Description"))) {
						tv_department.setText("暂无个人简介");
					} else {
						tv_department.setText(json.optString("Description"));
					}
					// The four counts are copied as text into tv_good, tv_collect, tv_myfocus and
					// tv_focus.
					tv_good.setText(json.optString("DZCount"));
					tv_collect.setText(json.optString("SCCount"));
					tv_myfocus.setText(json.optString("GZCount"));
					tv_focus.setText(json.optString("BGZCount"));
					
					Utils.setImage(iv_img, json.optString("Logo"));
				}
				break;
			}
		}
	};

	/**
	 * Binds all views from the inflated layout and registers this fragment as the click listener
	 * of the eight layouts. Every id must exist in healthy_circle, or setOnClicks fails on a null
	 * view.
	 */
	private void init() {

		iv_img = (ImageView) view.findViewById(R.id.iv_img);
		ly_update = (LinearLayout) view.findViewById(R.id.ly_update);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_department = (TextView) view.findViewById(R.id.tv_department);
		tv_good = (TextView) view.findViewById(R.id.tv_good);
		tv_collect = (TextView) view.findViewById(R.id.tv_collect);
		tv_myfocus = (TextView) view.findViewById(R.id.tv_myfocus);

		tv_focus = (TextView) view.findViewById(R.id.tv_focus);
		ly_post = (LinearLayout) view.findViewById(R.id.ly_post);
		
		ly_reply = (LinearLayout) view.findViewById(R.id.ly_reply);
		ly_mycollect = (LinearLayout) view.findViewById(R.id.ly_mycollect);
		ly_focus = (LinearLayout) view.findViewById(R.id.ly_focus);
		ly_myfocus = (LinearLayout) view.findViewById(R.id.ly_myfocus);
		ly_collect = (LinearLayout) view.findViewById(R.id.ly_collect);
		ly_good = (LinearLayout) view.findViewById(R.id.ly_good);
		
		setOnClicks(ly_update,ly_focus,ly_myfocus,ly_collect,ly_good,ly_post,ly_reply,ly_mycollect);
	}

	
	// 设置按钮数组
	private void setOnClicks(View...views){
		for(View mview:views){
			mview.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		// CircleCollectFragment receives an int "Type" (ly_mycollect 0, ly_collect 1, ly_post 2,
		// ly_good 3, ly_reply 4) with the int key "UserID". CircleFollowFragment receives string
		// values under "Type" and "UserId", so the key case and value type differ between the two.
		switch (v.getId()) {

		case R.id.ly_update:
			// Returning from the editor triggers onResume, which requests the profile again.
			Intent u = new Intent(this.getActivity(),UpdateUserActivity.class);
			startActivity(u);
			break;
		case R.id.ly_good:
			Bundle goodbundles = new Bundle();
			goodbundles.putInt("Type", 3);
			goodbundles.putInt("UserID", id);
			((BaseActivity) getActivity()).changeFragment(CircleCollectFragment.newInstance(goodbundles));
			break;
		case R.id.ly_collect:
			Bundle bundles = new Bundle();
			bundles.putInt("Type", 1);
			bundles.putInt("UserID", id);
			((BaseActivity) getActivity()).changeFragment(CircleCollectFragment.newInstance(bundles));
			break;
		case R.id.ly_myfocus:
			Bundle myfocus = new Bundle();
			// "0" is used for the ly_myfocus row and "1" for the ly_focus row below.
			myfocus.putString("Type","0");
			myfocus.putString("UserId", String.valueOf(id));
			((BaseActivity) getActivity()).changeFragment(CircleFollowFragment.newInstance(myfocus));
			break;
		case R.id.ly_focus:
			Bundle focus = new Bundle();
			focus.putString("Type","1");
			focus.putString("UserId", String.valueOf(id));
			((BaseActivity) getActivity()).changeFragment(CircleFollowFragment.newInstance(focus));
			break;
		case R.id.ly_post:
			Bundle postbundles = new Bundle();
			postbundles.putInt("Type", 2);
			postbundles.putInt("UserID", id);
			((BaseActivity) getActivity()).changeFragment(CircleCollectFragment.newInstance(postbundles));
			break;
			
		case R.id.ly_reply:
			Bundle replybundles = new Bundle();
			replybundles.putInt("Type", 4);
			replybundles.putInt("UserID", id);
			((BaseActivity) getActivity()).changeFragment(CircleCollectFragment.newInstance(replybundles));
			break;
		case R.id.ly_mycollect:
			Bundle mybundles = new Bundle();
			mybundles.putInt("Type", 0);
			mybundles.putInt("UserID", id);
			((BaseActivity) getActivity()).changeFragment(CircleCollectFragment.newInstance(mybundles));
			break;
	}
	}
}
