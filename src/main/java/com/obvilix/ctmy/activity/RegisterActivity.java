/*
 * Shows three tappable entries and opens a different screen for each, with the middle entry
 * allowed only after login. The activity itself is the click listener for all three, and the
 * header title comes from the launching Intent.
 */
package com.obvilix.ctmy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.view.HandyView;

/**
 * 类说明：预约挂号类
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	HandyView handyView;
	LinearLayout fl_yy, fl_zx, fl_zn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		fl_yy = (LinearLayout) findViewById(R.id.fl_yy);
		fl_zx = (LinearLayout) findViewById(R.id.fl_zx);
		fl_zn = (LinearLayout) findViewById(R.id.fl_zn);
		setOnClicks(fl_yy, fl_zx, fl_zn);
		// The launching Intent must carry extras: getExtras() returns null when none were put, and
		// this call would then throw.
		String mName = getIntent().getExtras().getString("mName");
		initHandyView(mName);
	}

	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);// 隐藏右边按钮

		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 监听事件 进行抽取
	 * 
	 * @param views
	 */
	private void setOnClicks(View... views) {
		// Every view passed here dispatches to this activity's onClick, which picks the action by
		// view id.
		for (View mview : views) {
			mview.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 预约挂号
		case R.id.fl_yy:
			Intent register = new Intent(RegisterActivity.this,
					RegisterHospitalActivity.class);
			startActivity(register);
			break;
		// 在线咨询
		case R.id.fl_zx:
			SharedPreferences sp = getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			// The isLogin flag in the private userinfo preferences defaults to false when never
			// written, so a fresh install only gets the toast.
			if (sp.getBoolean("isLogin", false)) {

				Intent Line = new Intent(RegisterActivity.this,
						LineDoctorPostActivity.class);
				startActivity(Line);

			} else {
				showToastShort("请先登录注册");
			}
			break;
		// 智能导诊
		case R.id.fl_zn:
			Intent Intelligent = new Intent(RegisterActivity.this,
					IntelligentActivity.class);
			startActivity(Intelligent);
			break;
		}

	}
}
