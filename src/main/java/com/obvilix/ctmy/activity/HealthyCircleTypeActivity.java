/*
 * Lets the user pick one circle type for a post whose title and content came in the launching
 * intent, then publishes it. onCreate resets the stored selection in the "obvilix" preferences to
 * -1, binds listitem to a SimpleAdapter and starts a GeneralRunnable for
 * CtHttpHelper.GetCircleType with handler, whose case 0 expects a JSONArray and refills listitem.
 * Tapping a row stores that row's ID as the selection, and the view binder re-reads it on every
 * redraw to mark the chosen row. The header's right button sends the selection with a
 * ReplyRunnable for CtHttpHelper.AddCircle to sendhandler, which sets a result and finishes when
 * the reply is what 0.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HealthyCircleTypeActivity extends BaseActivity{

	ListView lv_list;
	HandyView  handyView;
	/**
	 * Post title and body read from the launching intent in onCreate and sent as Title and
	 * Contents when publishing.
	 */
	String title,conent;

	SimpleAdapter adapter;
	/**
	 * Backing rows for adapter, each keyed ID (an Integer), Logo, CircleName and Description;
	 * handler refills this same list in place so the adapter keeps its reference.
	 */
	List<Map<String, Object>> listitem=new ArrayList<Map<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lv_list = (ListView) findViewById(R.id.lv_list);
		title = this.getIntent().getStringExtra("title");
		conent = this.getIntent().getStringExtra("conent");
		// Clears any selection from an earlier visit; -1 is the value the publish button treats as
		// nothing chosen.
		SharePreferenceHelper.setSharepreferenceInt(this, "obvilix", "CircleType_position", -1);
		initHandyView("选择一个发布的圈子");
		initadapter();
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// handler stores ID as an Integer, so it is turned into a string and parsed back,
				// e.g. 7 becomes "7" and then 7.
				int  Id = Integer.parseInt(listitem.get(position).get("ID").toString());
				SharePreferenceHelper.setSharepreferenceInt(HealthyCircleTypeActivity.this, "obvilix", "CircleType_position", Id);
				// Redraws the rows so the binder re-reads the new selection and moves the checked
				// flag.
				adapter.notifyDataSetChanged();
			}

		});
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		GeneralRunnable thread = new GeneralRunnable(handler, HealthyCircleTypeActivity.this, postdata,
				CtHttpHelper.GetCircleType);
		new Thread(thread).start();
	}
	private void initadapter(){
		// The ID column is bound to iv_flag, but the binder compares it to the selection rather
		// than showing it.
		adapter = new SimpleAdapter(this, listitem, R.layout.item_type, new
				String[]{"ID","Logo","CircleName","Description"},
				new int[]{R.id.iv_flag,R.id.iv_img,R.id.item_title,R.id.item_description});

		adapter.setViewBinder(new SimpleAdapter.ViewBinder(){

			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// Read as a string so it can be compared with text, the string form of the row's
				// ID; a stored 7 gives "7", which matches only rows whose ID is 7.
				String  oposition=SharePreferenceHelper.getSharepreferenceInt(HealthyCircleTypeActivity.this, "obvilix","CircleType_position")+"";

				switch (view.getId()) {
					case R.id.iv_img:
						view.setTag(text);
						Utils.loadImage((ImageView) view,text);
						break;
					case R.id.iv_flag:
						if(oposition.equals(text)){
							((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
						}else{
							((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.circle));
						}
						break;
					default:
						// Returning false lets SimpleAdapter bind the two text columns itself.
						return false;
				}

				return true;
			}


		});
	}

	public void initHandyView(String name){
		handyView=(HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightExpandViewText("发布");
		handyView.setRightExpandViewTextColor(getResources().getColor(R.color.white));
		handyView.setRightExpandViewTextSize(40f);
		handyView.setLeftViewMarginLeft(20);
		handyView.setRightExpandViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int  oposition = SharePreferenceHelper.getSharepreferenceInt(HealthyCircleTypeActivity.this, "obvilix","CircleType_position");
				// -1 is still stored when no row has been tapped since onCreate.
				if(-1 == oposition){
					showToastShort("请选择类别");
				}else {
					// The user ID comes from a separate "userinfo" preferences file and is 0 when
					// absent.
					int UserID = HealthyCircleTypeActivity.this.getSharedPreferences("userinfo", MODE_PRIVATE)
							.getInt("UserID", 0);
					List<NameValuePair> postdata = new ArrayList<NameValuePair>();
					postdata.add(new BasicNameValuePair("CircleTypeID", oposition + ""));
					postdata.add(new BasicNameValuePair("UserID", UserID + ""));
					postdata.add(new BasicNameValuePair("Contents", conent));
					postdata.add(new BasicNameValuePair("Title", title));
					postdata.add(new BasicNameValuePair("CircleID", "0"));
					ReplyRunnable thread = new ReplyRunnable(sendhandler, HealthyCircleTypeActivity.this, postdata,
							CtHttpHelper.AddCircle);
					new Thread(thread).start();
				}
			}
		});
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Receives the circle-type list; only what 0 rebuilds rows, and any other value just hides the
	 * progress indicator.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
				case 0:
					listitem.clear();
					// This is a reference comparison with the "" literal, so the JSONArray cast
					// runs whenever obj is not that exact instance; the list is cleared before the
					// check either way.
					if ("" != msg.obj) {
						JSONArray array = (JSONArray) msg.obj;
						for (int i = 0; i < array.length(); i++) {
							JSONObject datajson = array.optJSONObject(i);
							Map<String, Object> params = new HashMap<String, Object>();
							// optInt yields 0 and optString yields an empty string when the key is
							// missing.
							params.put("ID",datajson.optInt("ID"));
							params.put("CircleName", datajson.optString("CircleName"));
							params.put("Description",datajson.optString("Description"));
							params.put("Logo",datajson.optString("Logo"));
							listitem.add(params);
						}
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};
	/**
	 * Receives the publish reply: what 0 shows the server message or a default success toast, then
	 * returns Contant.ResultCode and closes; what -1 only shows an error, so the user stays on
	 * this screen and can try again.
	 */
	private Handler sendhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			Intent intent =null;
			switch (msg.what) {
				case 0:
					if(msg.obj == null){
						showToastShort("发送成功");
					}else{
						showToastShort(msg.obj.toString());
					}
				intent = new Intent(HealthyCircleTypeActivity.this, HealthyCirclePostActivity.class);
					setResult(Contant.ResultCode,intent);
					finish();
					break;
				case -1:
					if(msg.obj == null){
						showToastShort("发送错误");
					}else{
						showToastShort(msg.obj.toString());
					}
					break;
			}
		}
	};
}
