/*
 * Entry screen for the family-doctor feature, with two tappable frames under a title taken from
 * the "mName" extra. Both frames share this activity's onClick, but only the online frame leads
 * anywhere.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.view.HandyView;

/***
 * 类 说明 家庭医生
 */
public class FamilyDoctorActivity extends BaseActivity implements OnClickListener
{
	FrameLayout fl_da, fl_zx;
	HandyView handyView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		fl_da = (FrameLayout) findViewById(R.id.fl_da);
		fl_zx = (FrameLayout) findViewById(R.id.fl_zx);
		setOnClicks(fl_da, fl_zx);
		// getExtras() is used directly, so the starting Intent must carry extras that include
		// "mName".
		String mName = getIntent().getExtras().getString("mName");
		initHandyView(mName);

	}

	/**
	 * @param name 标题
	 */
	public void initHandyView(String name)
	{
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void setOnClicks(View... views)
	{
		for (View mview : views)
		{
			mview.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// fl_zx opens FamilyDoctorListActivity; fl_da has no case, so a tap on it falls into
		// default and does nothing.
		switch (v.getId())
		{
		case R.id.fl_zx://在线
			Intent intent = new Intent(this,FamilyDoctorListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
