/*
 * Hosts the app's two tabs, main and user, swapping Mainfragment and MyUserFragment into the
 * simple_fragment container, with flag true meaning the main tab is shown. On create it starts two
 * background jobs: a version check whose what-1 message opens an UpdateManager dialog, and a
 * GetItem request whose what-0 JSONArray refreshes pick-list rows in the item content provider.
 * The user tab opens only when the "userinfo" preferences hold isLogin; otherwise LoginActivity is
 * started, and onRestart drops back to the main tab once the flag is cleared. Umeng analytics is
 * set to manual page tracking and fed pause and resume events.
 */
package com.obvilix.ctmy.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.dao.DbUtils;
import com.obvilix.ctmy.fragment.Mainfragment;
import com.obvilix.ctmy.fragment.MyUserFragment;
import com.obvilix.ctmy.thread.CheckVersionRunnbale;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.utils.UpdateManager;
import com.calbedor.tools.android.CommonHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	Boolean flag = true;
	LinearLayout ly_set, ly_main;
	ImageView iv_main, iv_set;
	TextView tv_main, tv_set;
	LinearLayout simple_fragment;
	CheckVersionRunnbale check;
	/**
	 * Handles the GetItem result on the main thread and writes the rows through the content
	 * resolver.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
						// What 0 carries "" when the server has no pick-lists.
						if (!(msg.obj instanceof JSONArray)) {
							break;
						}
						JSONArray array = (JSONArray) msg.obj;
						// Each top-level entry is matched by its F_FullName label; only two labels
						// are used, each mapped to its own Type value in ITEM_URI, and other
						// entries are passed over.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject datajson = array.optJSONObject(i);
								if ("医院等级".equals(datajson
										.optString("F_FullName"))) {
									JSONArray Item = datajson
											.optJSONArray("ItemInfo");
									// Rows of the type are deleted only when the new list is
									// non-empty, so an empty ItemInfo keeps the old rows. Deleting
									// before bulkInsert makes repeated launches replace rather
									// than duplicate them; e.g. 3 items delete every HospitalGrade
									// row, then insert 3.
									if (Item.length() > 0) {
										ContentValues[] values = new ContentValues[Item
												.length()];
										getContentResolver().delete(
												DZContentProvider.ITEM_URI,
												"Type=?",
												new String[] { "HospitalGrade" });
										for (int j = 0; j < Item.length(); j++) {

											JSONObject Itemdatajson = Item
													.optJSONObject(j);

											// Only F_ItemName is kept from each item, stored
											// beside its Type.
											if (Itemdatajson != null) {

												ContentValues map = new ContentValues();
												map.put("Type", "HospitalGrade");
												map.put(
														"ItemName",
														Itemdatajson
																.optString("F_ItemName"));
												values[j] = map;

											}
										}
										getContentResolver().bulkInsert(
												DZContentProvider.ITEM_URI,
												values);
									}

								}
								if ("身边健康".equals(datajson
										.optString("F_FullName"))) {
									JSONArray Item = datajson
											.optJSONArray("ItemInfo");
									// Same replace-by-type steps as above, for the Business rows.
									if (Item.length() > 0) {
										ContentValues[] values = new ContentValues[Item
												.length()];
										getContentResolver().delete(
												DZContentProvider.ITEM_URI,
												"Type=?",
												new String[] { "Business" });
										for (int j = 0; j < Item.length(); j++) {

											JSONObject Itemdatajson = Item
													.optJSONObject(j);

											if (Itemdatajson != null) {

												ContentValues map = new ContentValues();
												map.put("Type", "Business");
												map.put(
														"ItemName",
														Itemdatajson
																.optString("F_ItemName"));
												values[j] = map;

											}
										}
										getContentResolver().bulkInsert(
												DZContentProvider.ITEM_URI,
												values);
									}

								}
							}
						}
						break;

					}

					default:
						break;
					}
				}
	};
	private UpdateManager mUpdateManager;
	/**
	 * Receives the version check result; what 1 must carry a map with "url" and "desc" entries,
	 * both turned to strings for the update dialog.
	 */
	protected Handler mListHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				mUpdateManager = new UpdateManager(MainActivity.this,
						map.get("url").toString(), map.get("desc").toString());
				mUpdateManager.checkUpdateInfo();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DbUtils.createDb(this, "HospitalDB");
		managedQuery(DZContentProvider.COLUMN_URI, null, null, null, null);

		// 友盟统计

		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// The installed versionCode and package name go with the check, so it is made against this
		// build.
		String versionCode = String.valueOf(CommonHelper
				.getPackageInfo(MainActivity.this).versionCode);
		// Stops a previous check runnable before the reference is replaced.
		if (check != null) {
			check.stop();
		}
		check = new CheckVersionRunnbale(mListHandler, this, CommonHelper
				.getMidNotSecret(MainActivity.this), versionCode,
				String.valueOf(CommonHelper.getPackageInfo(MainActivity.this).packageName));
		(new Thread(check)).start();
		ly_set = (LinearLayout) findViewById(R.id.ly_set);
		ly_main = (LinearLayout) findViewById(R.id.ly_main);
		iv_main = (ImageView) findViewById(R.id.iv_main);
		iv_set = (ImageView) findViewById(R.id.iv_set);
		tv_main = (TextView) findViewById(R.id.tv_main);
		tv_set = (TextView) findViewById(R.id.tv_set);
		simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
		// flag starts true, so a fresh activity selects the main tab and loads Mainfragment as the
		// first fragment.
		if (flag == true) { 
			tv_main.setTextColor(getResources().getColor(R.color.green));
			tv_set.setTextColor(getResources().getColor(R.color.gray));
			iv_main.setImageResource(R.drawable.main_true);
			iv_set.setImageResource(R.drawable.set_false);

			
			Mainfragment mainFragment = new Mainfragment();

			
			initFragment(mainFragment, R.id.simple_fragment); // 初始化第一个显示的Fragment
			
		} else {
			tv_main.setTextColor(getResources().getColor(R.color.gray));
			tv_set.setTextColor(getResources().getColor(R.color.green));
			iv_main.setImageResource(R.drawable.main_false);
			iv_set.setImageResource(R.drawable.set_true);
		}
		setOnClicks(ly_set, ly_main);
		// GetItem is posted with no parameters; its reply lands in handler what 0.
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		Thread t = new Thread(new GeneralRunnable(handler, this, postdata,
				CtHttpHelper.GetItem));
		t.start();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Paired with onResume so Umeng can time the session.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	

	/**
	 * On return, if the login flag is no longer set while the user tab shows, the screen falls
	 * back to the main tab, since the user tab needs a login.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences share = getSharedPreferences(
				"userinfo", MODE_PRIVATE);// 读取数据
		boolean isLogin = share.getBoolean("isLogin", false);// 读取数据
		 if (!isLogin && !flag){
			  
				flag = true;
				tv_main.setTextColor(getResources().getColor(R.color.green));
				tv_set.setTextColor(getResources().getColor(R.color.gray));
				iv_main.setImageResource(R.drawable.main_true);
				iv_set.setImageResource(R.drawable.set_false);
				Bundle bundlemain = new Bundle();
				changeFragment(Mainfragment.newInstance(bundlemain));
		 }
	}

	/**
	 * Gives every passed view this activity as its click listener, so both tabs route to onClick.
	 */
	private void setOnClicks(View... views) {
		for (View mview : views) {
			mview.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The login flag is read at click time, so a login finished in LoginActivity counts on the
		// next tap.
		case R.id.ly_set: {
			SharedPreferences share = getSharedPreferences(
					"userinfo", MODE_PRIVATE);// 读取数据
			boolean isLogin = share.getBoolean("isLogin", false);// 读取数据
			if (isLogin) {
				flag = false;
				tv_main.setTextColor(getResources().getColor(R.color.gray));
				tv_set.setTextColor(getResources().getColor(R.color.green));
				iv_main.setImageResource(R.drawable.main_false);
				iv_set.setImageResource(R.drawable.set_true);
				Bundle bundle = new Bundle();
				changeFragment(MyUserFragment.newInstance(bundle));

			} else {
				// Without a login the tab state and flag stay as they are; the user comes back
				// here when LoginActivity finishes.
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			break;
		}
		// The main tab needs no login and gets a new Mainfragment on each tap.
		case R.id.ly_main: {
			flag = true;
			tv_main.setTextColor(getResources().getColor(R.color.green));
			tv_set.setTextColor(getResources().getColor(R.color.gray));
			iv_main.setImageResource(R.drawable.main_true);
			iv_set.setImageResource(R.drawable.set_false);
			Bundle bundlemain = new Bundle();
			changeFragment(Mainfragment.newInstance(bundlemain));
			break;
		}

		default:
			break;
		}
	}

}
