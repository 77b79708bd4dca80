/*
 * Lists hospitals near the last stored location and lets the user filter by grade, sort by
 * distance or appointment count, search by keyword and pick a city. Each action calls Runnable,
 * which starts the request on a background thread; the reply returns to handler on the UI thread,
 * which refills listitem and refreshes adapter. Two lists share the screen: lv_list holds
 * hospitals and lv_itemlist holds grade options from the content provider, with flag tracking
 * which one shows. The chosen grade index is stored in the obvilix preferences under
 * Grade_position, with -1 meaning none.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.Application;
import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.AreaInfo;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.HospitalRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterHospitalActivity extends BaseActivity {
	HandyView handyView;
	LinearLayout l_search, ly_km, ly_num;
	ListView lv_list, lv_itemlist;
	/**
	 * These stay 0 when no area info exists, and are then sent as "0.0" in each request.
	 */
	double lat = 0, lng = 0;// 定义经纬度变量
	String city = null;// 定义城市变量
	Cursor mCursor;
	ImageView iv_dicon, iv_kmicon;
	TextView tv_Grade, tv_km;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);

		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_itemlist = (ListView) findViewById(R.id.lv_itemlist);
		tv_Grade = (TextView) findViewById(R.id.tv_Grade);
		tv_km = (TextView) findViewById(R.id.tv_km);

		l_search = (LinearLayout) findViewById(R.id.l_search);

		iv_kmicon = (ImageView) findViewById(R.id.iv_kmicon);
		iv_dicon = (ImageView) findViewById(R.id.iv_dicon);

		ly_num = (LinearLayout) findViewById(R.id.ly_num);
		ly_km = (LinearLayout) findViewById(R.id.ly_km);

		// 初始化获得经纬度信息
		Application application = (Application) Application.getInstance();

		AreaInfo areaInfo = application.getAreaInfo();// 取得上次定位的位置
		if (areaInfo != null) {

			lat = areaInfo.getLatitude();
			lng = areaInfo.getLongitude();
			// Only the first two characters are kept, so the stored name must have at least two; a
			// four-character name shows as its first two in the header.
			if (!StringUtils.isEmpty(areaInfo.getCity())) {
				city = areaInfo.getCity().substring(0, 2);// 取城市名前两个字
			}
		}
		// The stored grade selection is reset to -1 on every entry, so no grade counts as chosen
		// until the user picks one.
		int position = -1;
		SharePreferenceHelper.setSharepreferenceInt(this, "obvilix",
				"Grade_position", position);
		tv_Grade.setText("预约量");
		initHandyView("预约挂号", city);
		// 条件目录
		mCursor = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type = ?",
				new String[] { "HospitalGrade" }, null);

		// 查询输入框
		l_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterHospitalActivity.this,
						RegisterHospitalSearchActivity.class);
				// This shares Contant.RequestCode with the city picker, so onActivityResult tells
				// the two apart only by resultCode.
				startActivityForResult(intent, Contant.RequestCode);

			}
		});

		// initadapter reads mCursor, so the query above must run first; it also creates
		// cursoradapter, which is used below.
		initadapter();
		lv_list.setAdapter(adapter);
		// 医院单击事件
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the exact text "true" opens the per-hospital screen with hospitalid and the
				// coordinates; any other value opens the detail screen directly.
				String IsJump = listitem.get(position).get("IsJump")
						.toString();
				if ("true".equals(IsJump)) {
					String hospitalid = listitem.get(position)
							.get("hospitalid").toString();
					Intent intent = new Intent(RegisterHospitalActivity.this,
							RegisterHospitalOtherActivity.class);
					intent.putExtra("Id", hospitalid);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					startActivity(intent);
				} else {
					// A numeric ID rendered as "12.0" becomes "12"; replace removes every ".0"
					// occurrence, not just a trailing one.
					String Id = listitem.get(position).get("ID").toString()
							.replace(".0", "");
					String HospitalName = listitem.get(position)
							.get("HospitalName").toString();
					String dateUrl = listitem.get(position).get("dateUrl")
							.toString();
					String Information = listitem.get(position)
							.get("Information").toString();

					Intent intent = new Intent(RegisterHospitalActivity.this,
							ListShowActivity.class);
					intent.putExtra("Id", Id);
					intent.putExtra("HospitalName", HospitalName);
					intent.putExtra("dateUrl", dateUrl);
					intent.putExtra("Information", Information);
					startActivity(intent);
				}

			}
		});

		// listview显示数据类型定义
		cursoradapter.setViewBinder(new Binder(this));
		lv_itemlist.setAdapter(cursoradapter);
		// 条件单击事件
		lv_itemlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharePreferenceHelper.setSharepreferenceInt(
						RegisterHospitalActivity.this, "obvilix",
						"Grade_position", position);
				// Picking a grade closes the grade list and sets flag to false, so the next tap on
				// ly_grade opens it again.
				lv_itemlist.setVisibility(View.GONE);
				lv_list.setVisibility(View.VISIBLE);
				flag = false;

				// getItem moves the shared cursor to this row; its ItemName is sent as the Grade
				// filter.
				Cursor cursor = (Cursor) cursoradapter.getItem(position);
				String Grade = cursor.getString(cursor
						.getColumnIndex("ItemName"));
				// 选取之后 进行访问数据
				Runnable("", Grade, "", "");
				// Setting the adapter again makes the list rebuild its rows with a fresh Binder
				// after Grade_position was updated.
				cursoradapter.setViewBinder(new Binder(
						RegisterHospitalActivity.this));
				lv_itemlist.setAdapter(cursoradapter);

			}
		});

		ly_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iv_dicon.setImageDrawable(getResources().getDrawable(
						R.drawable.item_icon_true));
				iv_kmicon.setImageDrawable(getResources().getDrawable(
						R.drawable.item_icon));
				// flagnum starts false, so the first tap sends IsCount "1", the next "0", then "1"
				// again; each tap sends Keyword and Grade empty.
				if (flagnum) {
					Runnable("", "", "", "0");
					flagnum = false;
				} else {
					Runnable("", "", "", "1");
					flagnum = true;
				}
			}
		});
		// 医院等级：展开或收起等级目录
		findViewById(R.id.ly_grade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// flag true means the grade list is showing and the hospital list is hidden.
				flag = !flag;
				lv_itemlist.setVisibility(flag ? View.VISIBLE : View.GONE);
				lv_list.setVisibility(flag ? View.GONE : View.VISIBLE);
			}
		});
		ly_km.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iv_kmicon.setImageDrawable(getResources().getDrawable(
						R.drawable.item_icon_true));
				iv_dicon.setImageDrawable(getResources().getDrawable(
						R.drawable.item_icon));
				// flagkm starts false, so the first tap sends IsAsc "0", the next "1",
				// alternating; IsCount goes out empty, so one request never carries both sort
				// choices.
				if (flagkm) {
					Runnable("", "", "1", "");
					flagkm = false;
				} else {
					Runnable("", "", "0", "");
					flagkm = true;
				}
			}
		});

		// 访问数据
		Runnable("", "", "", "");
	}

	/**
	 * These fields are initialised during construction, before onCreate runs, so the listeners
	 * start from false and an empty list.
	 */
	Boolean flag = false, flagkm = false, flagnum = false;
	/**
	 * This is the backing list of adapter; handler clears and refills this same instance so
	 * adapter sees the new rows.
	 */
	List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;// 简单适配器
	SimpleCursorAdapter cursoradapter;

	private void initadapter() {
		// 定义简单适配器
		adapter = new SimpleAdapter(RegisterHospitalActivity.this, listitem,
				R.layout.item_hospital, new String[] { "Logo", "km",
						"HospitalName", "Grade", "YYCount" }, new int[] {
						R.id.item_img, R.id.item_num, R.id.item_title,
						R.id.tv_Grade, R.id.item_yy });
		// 定义条件目录适配器
		cursoradapter = new SimpleCursorAdapter(RegisterHospitalActivity.this,
				R.layout.item_text, mCursor, new String[] { "ItemName" },
				new int[] { R.id.tv_date },
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		// 对象是否为图片进行处理
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Only the logo view is bound here: the URL becomes its tag and Utils.loadImage
				// fills it; returning false lets SimpleAdapter set the text fields itself.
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
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views; the worker started in Runnable delivers its result here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Progress is hidden for every message, whatever its what value.
			hideProgress();
			switch (msg.what) {
			case 0:
				listitem.clear();// 先清空，这样不会重复填充数据了

				// This is a reference comparison, so the branch runs only when the posted obj is
				// the same interned "" literal; the adapters are recreated and the now-empty list
				// is shown.
				if ("" == msg.obj) {
					initadapter();
					lv_list.setAdapter(adapter);

				} else {
					List<Map<String, Object>> list_item = (List<Map<String, Object>>) msg.obj;
					// 判断用户列表中是否有数据和空处理
					for (int i = 0; i < list_item.size(); i++) {
						// 定义映射集合
						Map<String, Object> params = new HashMap<String, Object>();
						// Each source row must hold every key read below, since a missing key
						// yields null and toString throws; jl is stored under km to match the
						// adapter's keys.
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
						// A count such as "35.0" is shown as "35".
						params.put("YYCount",
								list_item.get(i).get("YYCount").toString()
										.replace(".0", ""));
						// 预约挂号时 根据IsJump判断是否需要跳转
						params.put("hospitalid", list_item.get(i)
								.get("hospitalid").toString());// 通过字段名获得单个医院id
						params.put("IsJump", list_item.get(i).get("IsJump")
								.toString());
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
	 * Always asks for page 1 with up to 99 rows at the current lat and lng; callers pass empty
	 * strings for criteria they leave unset. showProgress here is matched by hideProgress in
	 * handler.
	 */
	public void Runnable(String Keyword, String Grade, String IsAsc,
			String IsCount) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		postdata.add(new BasicNameValuePair("PageSize", "99"));
		postdata.add(new BasicNameValuePair("lng", lng + ""));
		postdata.add(new BasicNameValuePair("lat", lat + ""));
		postdata.add(new BasicNameValuePair("Keyword", Keyword));
		postdata.add(new BasicNameValuePair("Grade", Grade));
		postdata.add(new BasicNameValuePair("IsAsc", IsAsc));
		postdata.add(new BasicNameValuePair("IsCount", IsCount));
		new Thread(new HospitalRunnable(handler, this, postdata,
				CtHttpHelper.GetHospital)).start();
		showProgress();

	}

	public void initHandyView(String name, String city) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);// 隐藏右边按钮
		handyView.setRightViewText(city);// 定位的城市
		handyView.setRightExpandViewText("切换城市");
		handyView.setRightExpandViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 城市点击
				Intent intent = new Intent(RegisterHospitalActivity.this,
						CityActivity.class);
				startActivityForResult(intent, Contant.RequestCode);

			}
		});
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 可以根据多个请求代码来作相应的操作
		super.onActivityResult(requestCode, resultCode, data);
		// For a city picker result only the header text changes; lat, lng and the listed hospitals
		// stay as they were.
		if (requestCode == Contant.RequestCode && resultCode == Contant.ResultCode) {
			String City = data.getStringExtra("city");
			handyView.setRightViewText(City);
		}
		// 查询返回
		if (requestCode == Contant.RequestCode && resultCode == Contant.HistoryCode) {
			// For a search result the chosen history keyword becomes the only filter, and the
			// grade selection is reset to -1.
			String History = data.getStringExtra("History");// 历史记录
			// 选取之后 进行访问数据
			Runnable(History, "", "", "");
			int position = -1;
			SharePreferenceHelper.setSharepreferenceInt(this, "obvilix",
					"Grade_position", position);
		}

	}

}
