/*
 * Health records menu with two rows that open HealthDocumentActivity, passing Type "xt" or "xy".
 * Both rows need a stored UserID other than 0; otherwise a toast asks the user to register and log
 * in.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.view.HandyView;

public class MyHealtyActivity extends BaseActivity {
	
	LinearLayout ly_xt, ly_xy;
	HandyView handyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userhealthy);
		ly_xt = (LinearLayout) findViewById(R.id.ly_xt);
		ly_xy = (LinearLayout) findViewById(R.id.ly_xy);
		initHandyView("健康档案");
		// Read once in onCreate and captured by both listeners, so a login finished while this
		// screen stays open is seen only after it is recreated; 0 is the default when no user is
		// stored.
		final int UserId = getSharedPreferences("userinfo",
				MODE_PRIVATE).getInt("UserID", 0); 
		ly_xt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserId!=0){
					Intent my = new Intent(MyHealtyActivity.this,
							HealthDocumentActivity.class);
					my.putExtra("Type", "xt");
					startActivity(my);
				}else{
					showToastShort("请先注册登录");
				}
				
			}
		});
		ly_xy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserId!=0){
					Intent my = new Intent(MyHealtyActivity.this,
							HealthDocumentActivity.class);
					my.putExtra("Type", "xy");
					startActivity(my);
				}else{
					showToastShort("请先注册登录");
				}				
				
			}
		});
	}
	/**
	 * Sets the title bar text, hides its lower part and makes the left button close the screen.
	 */
	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setLeftViewMarginLeft(20);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	

}
