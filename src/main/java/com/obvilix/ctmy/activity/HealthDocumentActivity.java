/*
 * Hosts a single health-record chart fragment under a header bar whose down and right views are
 * hidden; the Intent's "Type" extra picks which chart is shown first.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.BloodPressureFragment;
import com.obvilix.ctmy.fragment.BloodSugarFragment;
import com.obvilix.ctmy.view.HandyView;

/**
 * 健康档案界面。
 */
public class HealthDocumentActivity extends BaseActivity {
	LinearLayout simple_fragment;
	public HandyView handyView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_fragment);
		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);

		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);

		if (findViewById(R.id.simple_fragment) != null) {
			// Runs only on a fresh start: after recreation the saved fragment is restored, so
			// adding one again would stack a second fragment.
			if (arg0 == null) {
				// "xy" selects the blood pressure chart; any other value, including a missing
				// extra, selects blood sugar.
				if ("xy".equals(getIntent().getStringExtra("Type"))) {
					BloodPressureFragment firstFragment = new BloodPressureFragment();
					initFragment(firstFragment, R.id.simple_fragment);
				} else {
					BloodSugarFragment firstFragment = new BloodSugarFragment();
					initFragment(firstFragment, R.id.simple_fragment);
				}
			}
		}

	}

	/**
	 * Fixes the container to simple_fragment and uses the system fade in/out animations for every
	 * swap.
	 */
	public void changeFragment(Fragment fragment, boolean init) {
		changeFragment(fragment, R.id.simple_fragment, init, android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
