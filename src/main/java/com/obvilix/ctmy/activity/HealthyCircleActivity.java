/*
 * Opens the health circle feed under a header bar whose right button leads to the user's own
 * posts. onCreate shows HealthyCircleFragment in simple_fragment and caches the stored user id.
 * The right button checks "isLogin" in the same "userinfo" preferences. If it is set, the button
 * swaps in MyHealthyCircleFragment with the current user id; otherwise it shows a toast asking the
 * user to log in.
 */
package com.obvilix.ctmy.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.HealthyCircleFragment;
import com.obvilix.ctmy.fragment.MyHealthyCircleFragment;
import com.obvilix.ctmy.view.HandyView;

/**
 * 健康朋友圈。
 *
 */
public class HealthyCircleActivity extends BaseActivity {
	LinearLayout simple_fragment;
	/**
	 * Kept as a field so the header click listener can read login state again later.
	 */
	SharedPreferences sp;
	/* 定义一个HandyView变量 */
	public HandyView handyView;
	int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);

		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
		
		initHandyView("健康朋友圈");

		sp = getSharedPreferences("userinfo", 0);
		// 0 when no user is stored; the button below reads "isLogin" and this id again, for a
		// login made while this screen was behind.
		id = sp.getInt("UserID", 0);

		HealthyCircleFragment firstFragment = new HealthyCircleFragment();
		initFragment(firstFragment, R.id.simple_fragment);
	}
	
	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);

		handyView.setRightViewBackground(R.drawable.c_user);
		handyView.setRightViewMarginRight(20);
		handyView.setRightViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sp.getBoolean("isLogin", false)) {
					id = sp.getInt("UserID", 0);
					Bundle bundles = new Bundle();
					// The id reaches the fragment under the key "UserID" in its arguments Bundle.
					bundles.putInt("UserID", id);
					changeFragment(MyHealthyCircleFragment.newInstance(bundles));
				} else {
					showToastShort("请先登录注册");
				}

			}
		});
	}
}
