/*
 * Shows one shop's details. The "Id" extra from the starting intent goes into a Bundle for
 * BsinessDetailFragment, which is placed in R.id.simple_fragment while the header bar is hidden.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.BsinessDetailFragment;
import com.obvilix.ctmy.view.HandyView;

public class BsinessDetailActivity extends BaseActivity{
	LinearLayout simple_fragment;
	HandyView handyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);
		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setVisibility(View.GONE);
		
		String Id = getIntent().getStringExtra("Id");
		Bundle bundles = new Bundle();
        bundles.putString("Id", Id);
        
        // With no container recorded, this lands in R.id.simple_fragment and goes on the back
        // stack.
        changeFragment(BsinessDetailFragment
				.newInstance(bundles));
	}
	
	@Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Any key press ends the activity before the default handling runs.
	      finish();
	      return super.onKeyDown(keyCode, event);
	}
}
