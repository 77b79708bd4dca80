/*
 * Hosts the symptom list: it reads the "sex" extra and passes it, with the page name
 * "symptoms_list.html", to IntelligentBobyListFragment.newInstance in the simple_fragment
 * container. The header's down and right views are hidden, and changeFragment swaps fragments with
 * fade animations.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.IntelligentBobyListFragment;
import com.obvilix.ctmy.view.HandyView;

public class IntelligentListActivity extends BaseActivity {

	LinearLayout simple_fragment;
    public HandyView  handyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
        handyView=(HandyView) findViewById(R.id.hv_handyview);
        handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		if(findViewById(R.id.simple_fragment) != null){
			if(savedInstanceState == null){
				// The launching intent must carry extras, since getExtras() is dereferenced
				// directly; a missing "sex" key just passes null on.
				String sex = this.getIntent().getExtras().getString("sex");
				Bundle entrans = new Bundle();
				entrans.putString("sex",sex);
				// Names the page the fragment is given alongside sex.
				entrans.putString("page","symptoms_list.html");
				IntelligentBobyListFragment firstFragment = IntelligentBobyListFragment.newInstance(entrans);
				initFragment(firstFragment, R.id.simple_fragment);
			}
		}
	}
	/**
	 * 切换frament
	 *
	 * @param fragment
	 */
	public void changeFragment(Fragment fragment, boolean init) {
		// Same container and fade animations as the first fragment, via the BaseActivity overload.
		changeFragment(fragment, R.id.simple_fragment, init, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Only defers to the default key handling, so back presses behave as in BaseActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
