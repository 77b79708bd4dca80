/*
 * Shows a care team's profile and its doctor list. onCreate binds the views, attaches an empty
 * adapter, starts an IntelligentRunnable on a new thread with the team id from the Intent and the
 * stored user id, and shows a progress indicator. The reply reaches handler on the main thread as
 * what 0. It colours the consult button, fills the header from "info", rebuilds listitem from
 * "list" and attaches a fresh adapter. The consult button reads Id and TName when tapped, so it
 * uses the values the reply set.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.UIListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyTeamDetailActivity extends BaseActivity {

	UIListView lv_list;
	ImageView iv_back;
	TextView tv_team, tv_dq, tv_dz, tv_teamjs;
	String Id, SName, TName;
	TextView tv_tel;
	TextView tv_sub;
	ImageView iv_head;
	ImageView iv_background_head;
	SimpleAdapter adapter;
	ImageView iv_code;
	/**
	 * Backing rows for the SimpleAdapter; each map holds the keys Name, Job, GoodAt and ImgUrl
	 * that initadapter binds.
	 */
	List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the progress shown in onCreate is hidden whatever the
			// reply.
			hideProgress();
			switch (msg.what) {
			case 0:
				if ("" != msg.obj) {
					JSONObject json = (JSONObject) msg.obj;
					try {
						// IsZX, info and list use the throwing getters and are read before
						// listitem is cleared. A reply missing any of them ends in the catch and
						// leaves the previous rows and views as they were.
						Boolean zx = json.getBoolean("IsZX");
						if (!zx) {
							tv_sub.setBackgroundColor(getResources().getColor(R.color.gray));
						} else {
							tv_sub.setBackgroundColor(getResources().getColor(R.color.green));
							tv_sub.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(FamilyTeamDetailActivity.this, FamilyDoctorPostActivity.class);
									intent.putExtra("Id", Id);
									intent.putExtra("SName", TName);
									startActivity(intent);
								}
							});
						}
						JSONObject info = json.getJSONObject("info");
						JSONArray list = json.getJSONArray("list");
						listitem.clear();
						for (int i = 0; i < list.length(); i++) {
							JSONObject datajson = list.optJSONObject(i);
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("Name", datajson.optString("Name"));
							params.put("Job", datajson.optString("Job"));
							params.put("GoodAt", datajson.optString("GoodAt"));
							params.put("ImgUrl", datajson.optString("ImgUrl"));
							listitem.add(params);
						}
						// An empty info object leaves the header views, Id and TName unchanged, so
						// Id stays null unless it was set earlier.
						if (info.length() > 0) {
							Utils.loadImageNoTag(iv_background_head, info.optString("BigPicUrl"));
							Utils.loadImageNoTag(iv_head, info.optString("MiddlePicUrl"));
							
							Id = info.optString("ID");
							TName = info.optString("DivisionName");
							tv_team.setText(TName);
							tv_dq.setText("负责辖区：" + info.optString("Region"));
							// The station name comes from the launching Intent, not from the
							// reply.
							tv_dz.setText(SName);
							tv_teamjs.setText(info.optString("Description"));
							tv_tel.setText(info.optString("Phone"));
						}
						// A new adapter over the refilled listitem is built and set so the list
						// redraws with the new rows.
						initadapter();

						lv_list.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.community_team_detail);
		lv_list = (UIListView) findViewById(R.id.lv_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_team = (TextView) findViewById(R.id.tv_team);
		tv_dq = (TextView) findViewById(R.id.tv_dq);
		tv_dz = (TextView) findViewById(R.id.tv_dz);
		tv_teamjs = (TextView) findViewById(R.id.tv_teamjs);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		iv_background_head = (ImageView) findViewById(R.id.iv_background_head);
		iv_code = (ImageView) findViewById(R.id.iv_code);

		SName = getIntent().getStringExtra("SName");
		// An adapter over the still-empty list is attached first, so the list view is bound before
		// the reply arrives.
		initadapter();

		lv_list.setAdapter(adapter);
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("ID", getIntent().getStringExtra("Id")));
		// Falls back to 0 when no user id is stored, and is sent as the text "0".
		postdata.add(new BasicNameValuePair("UserID", getSharedPreferences("userinfo", 0).getInt("UserID", 0) + ""));
		Thread t = new Thread(new IntelligentRunnable(handler, this, postdata, CtHttpHelper.GetDivisionInfo));
		t.start();
		showProgress();

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is read at click time, so a login made after this screen opened is
				// honoured.
				Boolean bool = getSharedPreferences("userinfo", 0).getBoolean("isLogin", false);
				if (bool) {
				Intent intent = new Intent(FamilyTeamDetailActivity.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				} else {
					showToastShort("请先注册登录！");
				}
			}
		});
		tv_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// Dials whatever text tv_tel holds at click time, which is the reply's Phone once
				// info has been applied.
				Uri data = Uri.parse("tel:" + tv_tel.getText().toString().trim());
				intent.setData(data);
				startActivity(intent);
			}
		});
	}

	private void initadapter() {
		adapter = new SimpleAdapter(FamilyTeamDetailActivity.this, listitem, R.layout.item_teamdoctor, new String[] { "ImgUrl", "Name", "Job", "GoodAt" },
				new int[] { R.id.iv_img, R.id.item_title, R.id.item_job, R.id.item_good });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String arg2) {
				// Only the image view is bound by hand. arg2 is the text form of the ImgUrl value;
				// it is stored as the view's tag and passed to Utils.setImageTag. Returning true
				// skips SimpleAdapter's default binding, while false lets the text views get their
				// values as usual.
				if (view.getId() == R.id.iv_img) {
					view.setTag(arg2);
					Utils.setImageTag((ImageView) view, arg2);
					return true;
				}
				return false;
			}
		});
	}
}
