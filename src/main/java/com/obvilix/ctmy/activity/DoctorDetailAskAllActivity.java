/*
 * Lists every consultation for one doctor. onCreate posts the doctor Id, page 1 and page size 99
 * to the consulting endpoint on a background thread. handler copies the returned rows into list,
 * which the adapter built by initadapter reads. An empty-string result clears the list and
 * attaches a new adapter.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.HospitalRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DoctorDetailAskAllActivity extends BaseActivity{
	HandyView handyView;
	ListView lv_list;
	String Id;
	SimpleAdapter adapter;
	List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lv_list=(ListView) findViewById(R.id.lv_list);
		Id = this.getIntent().getStringExtra("Id");
		handyView = (HandyView)this.findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText("咨询列表");
		initadapter();
		lv_list.setAdapter(adapter);
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("DoctorID", Id));
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		postdata.add(new BasicNameValuePair("PageSize", "99"));
		// The result comes back to handler, which also hides the progress indicator shown next.
		new Thread(new HospitalRunnable(handler,DoctorDetailAskAllActivity.this, postdata, CtHttpHelper.GetConsulting)).start();
		showProgress();
	}
	private void initadapter(){
		adapter = new SimpleAdapter(this,list, R.layout.item_inquirydoctor,new String[] { "Logo", "NickName","CreateTime","Contents" }, new int[] {R.id.iv_img, R.id.item_title,R.id.item_time ,R.id.item_describe});
		adapter.setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String value) {
				boolean flag = false;
				// The avatar URL is stored as the view's tag and passed to Utils.setImageTag.
				// Returning true skips SimpleAdapter's default binding, while other views get
				// their text bound normally.
				if(view.getId() == R.id.iv_img){
					view.setTag(value);
					Utils.setImageTag((ImageView)view, value);
					flag = true;
				}
	            return flag;
		}});
	}
	/**
	 * Silences the unchecked cast of msg.obj to a list of maps below.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0: {
				list.clear();
				// An empty-string result means no rows: list has just been cleared, and a new
				// adapter is attached over it.
				if ("" == msg.obj) {
					initadapter();
					lv_list.setAdapter(adapter);
				} else {
					// Contents, NickName and CreateTime are turned into strings for each row; Logo
					// is copied as it is for the image binder.
					List<Map<String, Object>> list_item = (List<Map<String, Object>>) msg.obj;
					for (int i = 0; i < list_item.size(); i++) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("Contents", list_item.get(i).get("Contents").toString());
						params.put("Logo", list_item.get(i).get("Logo"));
						params.put("NickName", list_item.get(i).get("NickName").toString());
						params.put("CreateTime", list_item.get(i).get("CreateTime").toString());
						list.add(params);
					}
					// list was refilled in place, so notifying the existing adapter is enough.
					adapter.notifyDataSetChanged();
				}
				break;
			}

			}
		}
	};
}
