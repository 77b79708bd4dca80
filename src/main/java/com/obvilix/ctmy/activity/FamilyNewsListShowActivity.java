/*
 * Shows one news column, or the saved-items list, under a header bar. onCreate reads the column
 * title, id and flag from the launching Intent, puts the title in the header, and then picks the
 * fragment. A title equal to the fixed favourites label loads CollectListFragment with an empty
 * Bundle. Any other title loads NewsListFragment with the id, title and flag.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.CollectListFragment;
import com.obvilix.ctmy.fragment.NewsListFragment;
import com.obvilix.ctmy.view.HandyView;

public class FamilyNewsListShowActivity extends BaseActivity {
	String MName;
	String MId;
	Boolean flag;
	LinearLayout simple_fragment;
	/* 定义一个HandyView变量 */
	public HandyView handyView;
	String dateUrl;
	String Information;
	String menuId;
	String mName;
	String Name;
	String Id;
	DisplayMetrics dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment_head);

		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);

		MName = getIntent().getStringExtra("MName");
		MId = getIntent().getStringExtra("MId");
		// Defaults to false when the caller passed no "flag" extra.
		flag = getIntent().getBooleanExtra("flag", false);

		initHandyView(MName);

		Bundle bundles = new Bundle();

		// The literal comes first, so a missing "MName" extra (null) falls through to the
		// news-list branch instead of throwing.
		if ("我的收藏".equals(MName)) {
			changeFragment(CollectListFragment.newInstance(bundles));
		} else {
			bundles.putString("menuId", MId);
			bundles.putString("columnname", MName);
			bundles.putBoolean("flag", flag);
			changeFragment(NewsListFragment.newInstance(bundles));
		}
	}

	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewMarginLeft(20);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return super.onKeyDown(keyCode, event);
	}
}
