/*
 * Lists the signed-in user's consultations. onCreate shows an empty list, then sends UserID, page
 * 1 and page size 99 through a HospitalRunnable on a new thread; the handler turns the returned
 * list of maps into string-valued rows in infolist and rebuilds the SimpleAdapter. Tapping a row
 * opens AskDetailActivity with the question ID, type, date, doctor ID and whether further asking
 * is allowed.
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
import android.widget.TextView;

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

public class MyInterrogationActivity extends BaseActivity {

	/**
	 * Backs both the adapter and the click handler, so a row position in the ListView is an index
	 * into this list.
	 */
	List<Map<String, Object>> infolist = new ArrayList<Map<String, Object>>();
	SimpleAdapter infoadapter;
	HandyView handyView;
	ListView lv_list;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			// infolist is cleared before refilling, so a repeated result replaces rather than
			// appends rows; an empty-string result leaves the list empty.
			case 0: {
				infolist.clear();
				if ("" == msg.obj) {
					initadapter();
					lv_list.setAdapter(infoadapter);

				} else {
					// Every key read below must be present in each map, since each value is turned
					// to a string with toString.
					List<Map<String, Object>> list_item = (List<Map<String, Object>>) msg.obj;

					for (int i = 0; i < list_item.size(); i++) {

						Map<String, Object> params = new HashMap<String, Object>();

						params.put("QuestionIdentity",
								list_item.get(i).get("QuestionIdentity").toString());
						params.put("Contents", list_item.get(i).get("Contents").toString());
						params.put("CreateTime",
								list_item.get(i).get("CreateTime").toString());
						params.put("Name", list_item.get(i).get("Name")
								.toString());
						params.put("ImgUrl",
								list_item.get(i).get("ImgUrl").toString());
						// The doctor suffix is appended to the division name for display.
						params.put("DivisionName", list_item.get(i).get("DivisionName").toString() + "医生");
						// Status and Type may arrive as numbers printed with a trailing ".0", e.g.
						// 1.0 becomes "1", matching the "0", "1" and "-1" strings tested by the
						// view binder and the click handler.
						params.put("Status",
								list_item.get(i).get("Status").toString()
										.replace(".0", ""));
						params.put("Type",
								list_item.get(i).get("Type").toString()
										.replace(".0", ""));
						params.put("Date", list_item.get(i).get("Date")
								.toString());
						params.put("DoctorID", list_item.get(i).get("DoctorID")
								.toString());
						infolist.add(params);
					}
					initadapter();
					lv_list.setAdapter(infoadapter);

				}
				break;
			}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lv_list = (ListView) findViewById(R.id.lv_list);
		inithandy();
		initadapter();
		lv_list.setAdapter(infoadapter);
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		// UserID defaults to 0 when none is stored and is then sent as "0".
		postdata.add(new BasicNameValuePair("UserID", ""	+getSharedPreferences(
				"userinfo", MODE_PRIVATE).getInt("UserID", 0)));
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		postdata.add(new BasicNameValuePair("PageSize", "99"));
		HospitalRunnable runnable = new HospitalRunnable(handler, this,
				 postdata, CtHttpHelper.MyInterrogation);
		new Thread(runnable).start();
		showProgress();
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Status "-1" opens the detail as closed, with "ask" false; any other status
				// allows asking.
				String Status = infolist.get(position).get("Status").toString();
				String Type = infolist.get(position).get("Type").toString();
				String Date = infolist.get(position).get("Date").toString();
				String Id = infolist.get(position).get("QuestionIdentity").toString();
				String DoctorID = infolist.get(position).get("DoctorID").toString();
				Intent intent = new Intent(
						MyInterrogationActivity.this,
						AskDetailActivity.class);
				intent.putExtra("Id", Id);
				intent.putExtra("Type", Type);
				if ("-1".equals(Status)) {
					intent.putExtra("ask", false);
				} else {
					intent.putExtra("ask", true);
				}
				intent.putExtra("Date", Date);
				intent.putExtra("DoctorID", DoctorID);
				startActivity(intent);
			}
		});
	}

	// 初始化上方的导航条
	private void inithandy() {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText("我的咨询");
		handyView.setRightVisibility(View.GONE);
		handyView.setDownVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Maps six row fields to item_myask views; a new adapter is made after every refill and set on
	 * the list again.
	 */
	private void initadapter() {
		infoadapter = new SimpleAdapter(this, infolist, R.layout.item_myask,
				new String[] { "Name", "DivisionName", "Status", "CreateTime",
						"Contents", "ImgUrl" }, new int[] { R.id.item_name,
						R.id.item_ks, R.id.item_flag, R.id.item_time,
						R.id.item_content, R.id.iv_img });
		infoadapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {

				// The image view gets its URL as tag before Utils.setImageTag, and returning true
				// tells SimpleAdapter the view is bound.
				if (view.getId() == R.id.iv_img) {
					view.setTag(textRepresentation);

					Utils.setImageTag((ImageView) view, textRepresentation);
					return true;
				} else if (view.getId() == R.id.item_flag) {
					// Status "0" shows as unanswered, "1" as answered and anything else as ended,
					// each with its own color.
					if ("0".equals(textRepresentation)) {
						((TextView) view).setTextColor(getResources().getColor(
								R.color.three_textcolor));
						((TextView) view).setText("未回复");
					} else if ("1".equals(textRepresentation)) {
						((TextView) view).setTextColor(getResources().getColor(
								R.color.green));
						((TextView) view).setText("已回复");
					} else {
						((TextView) view).setTextColor(getResources().getColor(
								R.color.red));
						((TextView) view).setText("已结束");
					}
					return true;
				}

				// Other views fall back to SimpleAdapter's default text binding.
				return false;
			}
		});

	}
}
