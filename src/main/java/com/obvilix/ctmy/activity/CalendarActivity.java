/*
 * Hosts either the ovulation calendar or the calculator screen, chosen by a saved boolean "flag"
 * in the "calculator" preferences. A true value shows CalendarFragment; false or unset shows
 * CalculatorFragment. The header's left view finishes the activity.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.CalculatorFragment;
import com.obvilix.ctmy.fragment.CalendarFragment;
import com.obvilix.ctmy.view.HandyView;

public class CalendarActivity extends BaseActivity {
	LinearLayout simple_fragment;
	public HandyView handyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fragment);
		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText("排卵日历");
		handyView.setRightViewMarginRight(20);
		handyView.setRightVisibility(View.GONE);
		
		handyView.setLeftViewOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (findViewById(R.id.simple_fragment) != null) {
			 // On recreation the fragment manager restores the earlier fragment, so adding another
			 // one here would stack a duplicate.
			 if (savedInstanceState != null) {
	              return;
	          }
			boolean flag = getSharedPreferences("calculator", 0).getBoolean("flag",false);
			if(flag){
				CalendarFragment firstFragment = new CalendarFragment();
				// initFragment records simple_fragment as the container and keeps this first
				// fragment off the back stack.
				initFragment(firstFragment, R.id.simple_fragment);
			}else{
				CalculatorFragment firstFragment = new CalculatorFragment();
				initFragment(firstFragment, R.id.simple_fragment);
			}
		}
	}

	/**
	 * Lets callers choose whether the swap goes on the back stack, while the container stays fixed
	 * to simple_fragment.
	 */
	public void changeFragment(Fragment fragment, boolean init) {
		changeFragment(fragment, R.id.simple_fragment, init,
				android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
