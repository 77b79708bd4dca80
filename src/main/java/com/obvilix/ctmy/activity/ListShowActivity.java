/*
 * Shows a titled screen holding a single fragment chosen from the launching intent. A non-empty
 * "SName" extra selects the community pager fragment with its SId, SName and F_Id. Otherwise the
 * general pager fragment gets the menu, hospital and data extras. The title bar takes the first
 * non-empty of SName, the "HospitalName" extra, then the "mName" extra.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.CommunityViewPagerStyleFragment;
import com.obvilix.ctmy.fragment.ViewPagerStyleFragment;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;

public class ListShowActivity extends BaseActivity {
	public HandyView handyView = null;
	LinearLayout simple_fragment;
	String Id, mName, dateUrl, menuId,Information;
	protected DisplayMetrics dm;
	String Name,SId,SName,F_Id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);
		simple_fragment=(LinearLayout) findViewById(R.id.simple_fragment);
		Id = getIntent().getStringExtra("Id");
		// The field mName holds the "HospitalName" extra, while Name holds the "mName" extra.
		mName = getIntent().getStringExtra("HospitalName");
		dateUrl = getIntent().getStringExtra("dateUrl");
		Information = getIntent().getStringExtra("Information");
		menuId = getIntent().getStringExtra("mId");
		Name = getIntent().getStringExtra("mName");
		SId = getIntent().getStringExtra("SId");
		SName = getIntent().getStringExtra("SName");
		F_Id = getIntent().getStringExtra("F_Id");
		
		// Title priority: SName, then the hospital name, then Name, which may itself be null.
		if(!StringUtils.isEmpty(SName)){
			initHandyView(SName);
		}else if(!StringUtils.isEmpty(mName)){
			initHandyView(mName);
		}else{
			initHandyView(Name);
		}
		
		// The same SName test picks the fragment, so the community title always goes with the
		// community fragment.
		if (!StringUtils.isEmpty(SName)) {
			Bundle bundles = new Bundle();
			bundles.putString("SId", SId);
			bundles.putString("SName", SName);
			bundles.putString("F_Id", F_Id);
			changeFragment(CommunityViewPagerStyleFragment.newInstance(bundles));
		} else {
			Bundle bundles = new Bundle();
			bundles.putString("menuId", menuId);
			bundles.putString("Id", Id);
			bundles.putString("mName", mName);
			bundles.putString("dateUrl", dateUrl);
			bundles.putString("Information", Information);
			changeFragment(ViewPagerStyleFragment.newInstance(bundles));
		}
	}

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
		// Finishes for every key code, not only back, before the event goes on to the superclass.
		finish();
		return super.onKeyDown(keyCode, event);
	}

}
