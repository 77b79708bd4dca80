/*
 * Hosts the intelligent triage flow in the simple_fragment container, starting with
 * IntelligentBodyFragment under a titled header with a right label. changeFragment lets fragments
 * swap the shown fragment with fade animations through BaseActivity.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.IntelligentBodyFragment;
import com.obvilix.ctmy.view.HandyView;

/**
 * 智能导诊
 */
public class IntelligentActivity extends BaseActivity {

	LinearLayout simple_fragment;
    public HandyView  handyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText("智能导诊");
		// Only the label and margin are set here; no click listener is attached to the right view
		// in this class.
		handyView.setRightViewMarginRight(40);
		handyView.setRightViewText("列表");
		if(findViewById(R.id.simple_fragment) != null){
			// The first fragment is added only on a fresh start; after recreation the fragment
			// manager restores the existing one, and adding it again would stack a duplicate.
			if(savedInstanceState == null){
				IntelligentBodyFragment  firstFragment = new IntelligentBodyFragment ();
				initFragment(firstFragment, R.id.simple_fragment);
			}
		}
	}
	/**
	 * 切换frament
	 *
	 * @param fragment
	 */
	public void changeFragment(Fragment  fragment, boolean init) {
		// Always targets simple_fragment with the platform fade-in and fade-out animations.
		changeFragment( fragment, R.id.simple_fragment, init,android.R.anim.fade_in,android.R.anim.fade_out);
	}

}
