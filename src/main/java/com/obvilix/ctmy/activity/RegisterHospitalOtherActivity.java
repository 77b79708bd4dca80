/*
 * Shows the hospitals returned for one hospital id, using the id and coordinates passed in the
 * Intent, and opens the detail screen for a tapped row. onCreate builds adapter over listitem and
 * then calls Runnable, which starts the request on a background thread. handler receives the JSON
 * reply on the UI thread, converts it to rows and refreshes the list. The search box and filter
 * bar of the shared choice_list layout are hidden here.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class RegisterHospitalOtherActivity extends BaseActivity {
	LinearLayout l_search, ly_xuan;
	ListView lv_list;
	HandyView handyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);
		lv_list = (ListView) findViewById(R.id.lv_list);
		l_search = (LinearLayout) findViewById(R.id.l_search);
		// 隐藏查询框
		ly_xuan = (LinearLayout) findViewById(R.id.ly_xuan);
		l_search.setVisibility(View.GONE);
		ly_xuan.setVisibility(View.GONE);

		String Id = getIntent().getStringExtra("Id");
		// Missing coordinates default to 0; they are used only for this one request and are not
		// kept in fields.
		double lat = this.getIntent().getDoubleExtra("lat", 0);// 接收纬度
		double lng = this.getIntent().getDoubleExtra("lng", 0);// 接收经度

		initHandyView("预约挂号");

		initadapter();
		lv_list.setAdapter(adapter);
		// 单击事件
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row opens ListShowActivity, and ID drops any ".0", so "8.0" becomes "8".
				// This Id shadows the one read in onCreate.
				String Id = listitem.get(position).get("ID").toString()
						.replace(".0", "");
				String HospitalName = listitem.get(position)
						.get("HospitalName").toString();
				String dateUrl = listitem.get(position).get("dateUrl")
						.toString();
				String Information = listitem.get(position).get("Information")
						.toString();

				Intent intent = new Intent(RegisterHospitalOtherActivity.this,
						ListShowActivity.class);
				intent.putExtra("Id", Id);
				intent.putExtra("HospitalName", HospitalName);
				intent.putExtra("dateUrl", dateUrl);
				intent.putExtra("Information", Information);
				startActivity(intent);
			}
		});

		// 访问数据
		Runnable(lng, lat, Id);
	}

	List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;// 简单适配器

	private void initadapter() {
		// 定义简单适配器
		adapter = new SimpleAdapter(RegisterHospitalOtherActivity.this,
				listitem, R.layout.item_hospital, new String[] { "Logo", "km",
						"HospitalName", "Grade", "YYCount" }, new int[] {
						R.id.item_img, R.id.item_num, R.id.item_title,
						R.id.tv_Grade, R.id.item_yy });

		// 对象是否为图片进行处理
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Only the logo view is bound here, by tagging it with the URL and loading it;
				// other views fall back to SimpleAdapter's text binding.
				if (view.getId() == R.id.item_img) {
					view.setTag(textRepresentation);
					Utils.loadImage((ImageView) view, textRepresentation);
					return true;// 指示已处理好数据绑定
				} else
					return false;
			}
		});
	}

	/**
	 * Bound to the UI thread where the activity is constructed, so listitem and the adapter are
	 * updated on the thread that owns the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0:
				// The reply is either the "" literal, matched by reference, or a JSONArray; array
				// is read only in the else branch, where it is non-null.
				JSONArray array = "" == msg.obj ? null : (JSONArray) msg.obj;
				listitem.clear();// 先清空，这样不会重复填充数据了

				if ("" == msg.obj) {

					initadapter();
					lv_list.setAdapter(adapter);

				} else {
					List<Map<String, Object>> list_item;
					list_item = StringUtils.jsonToList(array);
					// 判断用户列表中是否有数据和空处理
					for (int i = 0; i < list_item.size(); i++) {
						// 定义映射集合
						Map<String, Object> params = new HashMap<String, Object>();
						// Each converted row must hold every key read here, or toString throws on
						// null; jl is stored as km for the adapter, and hospitalid and IsJump are
						// not copied because taps here never branch on them.
						params.put("ID", list_item.get(i).get("ID").toString());
						params.put("Logo", list_item.get(i).get("Logo")
								.toString());
						params.put("km", list_item.get(i).get("jl").toString());
						params.put("HospitalName",
								list_item.get(i).get("HospitalName").toString());
						params.put("Grade", list_item.get(i).get("Grade")
								.toString());
						params.put("Description",
								list_item.get(i).get("Description").toString());
						params.put("dateUrl", list_item.get(i).get("dateUrl")
								.toString());
						params.put("Information",
								list_item.get(i).get("Information").toString());
						params.put("YYCount",
								list_item.get(i).get("YYCount").toString()
										.replace(".0", ""));
						listitem.add(params);

					}
					// 委托adapter更新系统
					adapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Sends the coordinates and hospital id with no paging fields; showProgress here is matched by
	 * hideProgress in handler.
	 */
	public void Runnable(double lng, double lat, String hospitalid) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("lng", lng + ""));
		postdata.add(new BasicNameValuePair("lat", lat + ""));
		postdata.add(new BasicNameValuePair("hospitalid", hospitalid));
		new Thread(new GeneralRunnable(handler, this, postdata,
				CtHttpHelper.GetHospitalOther)).start();
		showProgress();

	}

	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);// 隐藏右边按钮
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
