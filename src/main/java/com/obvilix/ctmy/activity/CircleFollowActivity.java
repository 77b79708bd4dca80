/*
 * Hosts a follow-list fragment under a title bar whose caption depends on the Type extra: "0"
 * shows 关注, and anything else, including a missing extra, shows 被关注. The UserId, Id and Type
 * extras are copied into a Bundle for CircleFollowFragment.newInstance, and changeFragment shows
 * the result.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.CircleFollowFragment;
import com.obvilix.ctmy.view.HandyView;

public class CircleFollowActivity extends BaseActivity {

	public HandyView handyView;
	LinearLayout simple_fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);
		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
		// 初始化TitleBar
		if ("0".equals(getIntent().getStringExtra("Type"))) {
			initHandyView("关注");
		} else {
			initHandyView("被关注");
		}
		Bundle bundles = new Bundle();
		bundles.putString("UserId", getIntent().getStringExtra("UserId"));
		// The intent's Id extra is stored under lowercase "id", so the fragment reads a different
		// key than the intent used.
		bundles.putString("id", getIntent().getStringExtra("Id"));
		bundles.putString("Type", getIntent().getStringExtra("Type"));
		// 传递参数，加载fragment
		CircleFollowFragment se = CircleFollowFragment.newInstance(bundles);
		changeFragment(se);

	}

	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);

	}

	/**
	 * Any key press ends the activity before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return super.onKeyDown(keyCode, event);

	}
}
