/*
 * Shows a list of online doctors that the user can pick from. onCreate wires the views and calls
 * Runnable("") to fetch the full list on a background HospitalRunnable, which reports back through
 * handler. The handler copies each result row into listitem and rebuilds the adapter. The search
 * bar opens RegisterHospitalSearchActivity, and its "History" result reruns Runnable with that
 * keyword. Tapping a row opens LineDoctorDetailActivity with the row's DoctorID.
 */
package com.obvilix.ctmy.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.obvilix.ctmy.Contant;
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

/**
 * 选医生列表页面
 */
@SuppressLint("HandlerLeak")
public class LineChoiceDoctorActivity extends BaseActivity {
	HandyView handyView;
	ListView lv_list;
	LinearLayout ly_xuan;
	SimpleAdapter adapter;
	TextView tv_search;
	/**
	 * Rows backing the SimpleAdapter; rebuilt in place by the handler so initadapter always binds
	 * the current contents.
	 */
	List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	LinearLayout l_search;
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			// Only what 0 is handled; progress is hidden first so any message ends the spinner
			// started in Runnable.
			switch (msg.what) {
				case 0:
					// Cleared before the empty check so a search with no results shows an empty
					// list rather than the previous results.
					listitem.clear();
					// The empty-string object marks "no data"; an empty adapter is installed so
					// the list visibly empties.
					if ("" == msg.obj) {
						initadapter();
						lv_list.setAdapter(adapter);
						break;
					}
					List<Map<String, Object>> list_item = (List<Map<String, Object>>) msg.obj;
					for (int i = 0; i < list_item.size(); i++) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("DoctorID", list_item.get(i).get("DoctorID"));// 医生Id
						params.put("Name", list_item.get(i).get("Name").toString());// 标题
						params.put("Job", list_item.get(i).get("Job").toString());// 职称
						params.put("ImgUrl", list_item.get(i).get("ImgUrl"));// 图片
						params.put("HospitalName", list_item.get(i).get("HospitalName").toString());// 医院
						params.put("DivisionName", list_item.get(i).get("DivisionName").toString());// 科室
						params.put("GoodAt", list_item.get(i).get("GoodAt").toString());// 擅长
						// Counts is stored as a number, so it prints with a trailing ".0"; e.g.
						// 12.0 becomes "12" for display.
						String Counts = list_item.get(i).get("Counts").toString().replace(".0", "");// 次数
						params.put("Counts", Counts);
						listitem.add(params);
					}
					initadapter();
					lv_list.setAdapter(adapter);
					break;
				default:
					break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setText("搜索科室/医生/医院/擅长/简介");
		l_search = (LinearLayout) findViewById(R.id.l_search);
		ly_xuan = (LinearLayout) findViewById(R.id.ly_xuan);
		// The ly_xuan filter area is not used on this screen.
		ly_xuan.setVisibility(View.GONE);
		initHandyView("选医生");
		l_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(LineChoiceDoctorActivity.this, RegisterHospitalSearchActivity.class);
				intent.putExtra("Type", "ChoiceDoctor");
				// The search screen is told its caller via Type, and its result comes back in
				// onActivityResult.
				startActivityForResult(intent, Contant.RequestCode);
			}
		});
		initadapter();
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// DoctorID is kept raw from the response, so 35.0 becomes "35" before it is passed
				// as the Id extra.
				String Id = listitem.get(arg2).get("DoctorID").toString().replace(".0", "");
				Intent intent = new Intent(LineChoiceDoctorActivity.this, LineDoctorDetailActivity.class);
				intent.putExtra("Id", Id);
				startActivity(intent);
			}
		});
		// An empty keyword requests the unfiltered list.
		Runnable("");
	}

	// 初始化适配器
	private void initadapter() {
		// Maps six row keys to the item views by position; DivisionName and DoctorID are kept in
		// the row but not displayed.
		adapter = new SimpleAdapter(this, listitem, R.layout.item_linedoctor, new String[] {"ImgUrl", "Name", "Job", "HospitalName", "Counts", "GoodAt"}, new int[] {R.id.iv_img, R.id.item_title, R.id.item_job, R.id.tv_yiyuan, R.id.item_num, R.id.item_good});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean ret = false;
				switch (view.getId()) {
					// The image view gets the URL as its tag and is loaded by Utils; returning
					// true stops SimpleAdapter's default image binding, which would fail on a URL
					// string.
					case R.id.iv_img:
						view.setTag(textRepresentation);
						Utils.setImageTag((ImageView) view, textRepresentation);
						ret = true;
						break;
					default:
						break;
				}
				// false lets SimpleAdapter bind the remaining text views itself.
				return ret;
			}
		});
	}

	// 获得网络数据
	public void Runnable(String Keyword) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		// Always page 1 of size 99, so at most 99 doctors are requested per query.
		postdata.add(new BasicNameValuePair("PageSize", "99"));
		postdata.add(new BasicNameValuePair("Name", Keyword));
		new Thread(new HospitalRunnable(handler, this, postdata, CtHttpHelper.GetOnlineList)).start();// 启动线程
		// Shown after the thread starts; the handler hides it when the response message arrives.
		showProgress();
	}

	/** 初始化title头 */
	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a search result returned with the ChoiceDoctor code triggers a reload; data must
		// then carry "History".
		if (requestCode == Contant.RequestCode && resultCode == Contant.ChoiceDoctor) {
			String History = data.getStringExtra("History");
			Runnable(History);
		}
	}
}
