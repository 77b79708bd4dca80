/*
 * Shows shops on a map. The current coordinates from Application's area info go into a Bundle for
 * BsinessMapFragment, which is placed in R.id.simple_fragment. Its header keeps only the left
 * view, which closes the screen.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.obvilix.ctmy.Application;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.AreaInfo;
import com.obvilix.ctmy.fragment.BsinessMapFragment;
import com.obvilix.ctmy.view.HandyView;

public class BsinessMapActivity extends BaseActivity{
	LinearLayout simple_fragment;
	HandyView handyView;
	
	/**
	 * Sent as 0.0 when no area info exists.
	 */
	double lat = 0.00;
	double lng = 0.00;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);
		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
		initHandyView("身边健康");
		
		Application app = Application.getInstance();
		AreaInfo areaInfo = app.getAreaInfo();		
		if (areaInfo != null) {
			lat = areaInfo.getLatitude();
			lng = areaInfo.getLongitude();
		}
		Bundle bundles = new Bundle();
		bundles.putDouble("lat", lat);
		bundles.putDouble("lng", lng);
        
		changeFragment(BsinessMapFragment.newInstance(bundles));
	}
	
	/**
	 * Hides the down and right header views and makes the left view finish the activity.
	 */
	public void initHandyView(String name) {
        handyView = (HandyView) findViewById(R.id.hv_handyview);
        handyView.setMiddleViewText(name);
        handyView.setDownVisibility(View.GONE);
        handyView.setRightVisibility(View.GONE);
        
        handyView.setLeftViewOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
	
	@Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Any key ends the screen, not only the back key.
	      finish();
	      return super.onKeyDown(keyCode, event);
	}
}
