/*
 * Shows the orders of the user whose UserId comes in the intent and opens a detail screen for the
 * tapped one. onCreate sets up the header and an empty adapter, then starts an IntelligentRunnable
 * thread with the GetOrderList request, and onResume starts the same request again. The thread's
 * reply reaches handler, which rebuilds listitem from the JSON "list" array and sets a fresh
 * SimpleAdapter. listitem is shared by the handler, the adapter and the click listener, so a row's
 * position is also its index in listitem.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity{
	ListView lv_list;
	/**
	 * Row maps built by the handler; each holds the keys bound by initadapter plus the ID, Status,
	 * hospitalid and order numbers that the click listener reads back.
	 */
	List<Map<String, Object>>listitem=new ArrayList<Map<String,Object>>();
	SimpleAdapter adapter;
	String UserId;
	HandyView handyview;
	/**
	 * Created on the activity's thread, so its messages are handled there and listitem only
	 * changes on the same thread that the adapter and click listener read it on.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			// Only what 0 updates the list; any other value just hides the progress indicator and
			// leaves the old rows in place.
			switch (msg.what) {
			case 0:
				// Cleared first, so the replies to the onCreate and onResume requests never stack
				// duplicate rows.
				listitem.clear();
				// When the payload is the empty-string object itself, the cleared list is bound
				// and the screen shows no rows.
				if("" == msg.obj){
					initadapter();
					lv_list.setAdapter(adapter);
					return;
				}
				// Otherwise the payload is a JSONObject whose "list" array holds one object per
				// order.
				JSONArray array=((JSONObject)msg.obj).optJSONArray("list");
				if(array.length()>0){
					for (int i = 0; i < array.length(); i++) {
						JSONObject datajson=array.optJSONObject(i);
						Map<String, Object>params=new HashMap<String, Object>();
						params.put("ID", datajson.optInt("ID"));
						params.put("HospitalName", datajson.optString("HospitalName"));
						params.put("DivisionName", datajson.optString("DivisionName"));
						params.put("DoctorName", datajson.optString("DoctorName"));
						// Only the first ten characters of outpdate are kept.
						params.put("outpdate", datajson.optString("outpdate").substring(0, 10));
						// With no starttime the time cell is blank; otherwise it reads start~end,
						// e.g. 08:00 and 09:00 give "08:00~09:00".
						if(StringUtils.isEmpty(datajson.optString("starttime"))){
							params.put("time", "");
						}else{
							params.put("time", datajson.optString("starttime")+"~"+datajson.optString("endtime"));
						}
						params.put("Name", datajson.optString("Name"));
						// The price becomes text with 元 appended, e.g. 25 gives "25.0元"; a missing
						// price makes optDouble return NaN, giving "NaN元".
						params.put("price", datajson.optDouble("price")+"元");
						// Status stays an int, and SimpleAdapter hands the binder its text form,
						// so 2 arrives as "2".
						params.put("Status", datajson.optInt("Status"));
						params.put("hospitalid", datajson.optString("hospitalid"));
						params.put("orderid", datajson.optString("orderid"));
						params.put("neworderid", datajson.optString("neworderid"));
						listitem.add(params);
					}
				}
				// A new adapter is made and set after every reply instead of notifying the old
				// one.
				initadapter();
				lv_list.setAdapter(adapter);
				break;
			default:break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lv_list=(ListView)findViewById(R.id.lv_list);
		handyview=(HandyView)findViewById(R.id.hv_handyview);
		handyview.setDownVisibility(View.GONE);
		handyview.setMiddleViewText("我的预约");
		handyview.setLeftViewMarginLeft(20);
		// UserId is read once here and sent as UserID both in this request and in every onResume
		// request.
		UserId=getIntent().getStringExtra("UserId");
		initadapter();
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes listitem directly because the adapter is built over that same
				// list; each value is turned into a string for the intent.
				String Status=listitem.get(position).get("Status").toString();
				String Id=listitem.get(position).get("ID").toString();
				String hospitalid=listitem.get(position).get("hospitalid").toString();
				String orderid=listitem.get(position).get("orderid").toString();
				String neworderid=listitem.get(position).get("neworderid").toString();
                Intent intent=new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
				// The numeric Status travels as the "flag" extra, e.g. "2".
				intent.putExtra("flag", Status);
				intent.putExtra("Id", Id);
				intent.putExtra("hospitalid", hospitalid);
				intent.putExtra("orderid", orderid);
				intent.putExtra("neworderid", neworderid);
				startActivity(intent);
					
			}
		});
		// Only page 1 with PageSize 199 is requested. showProgress comes after the thread starts,
		// and hideProgress runs in the handler when the reply arrives.
		List<NameValuePair>postdata=new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("UserID", UserId));
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		postdata.add(new BasicNameValuePair("PageSize", "199"));
		new Thread(new IntelligentRunnable(handler,this,postdata,CtHttpHelper.GetOrderList)).start();
		showProgress();
	}
	@Override
	protected void onResume() {
		// This also runs right after onCreate, so opening the screen sends the request twice;
		// coming back to the screen refreshes the orders.
		super.onResume();
		List<NameValuePair>postdata=new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("UserID", UserId));
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		postdata.add(new BasicNameValuePair("PageSize", "199"));
		new Thread(new IntelligentRunnable(handler,this,postdata,CtHttpHelper.GetOrderList)).start();
		showProgress();
	}
	/**
	 * Binds the eight map keys to the eight TextViews of item_order in matching order; "Status"
	 * goes to tv_type, where the binder turns it into a label.
	 */
	private void initadapter() {
		adapter=new SimpleAdapter(this, listitem, R.layout.item_order, 
				new String[]{"HospitalName","Status","DivisionName","DoctorName","outpdate","time","Name","price"}, 
				new int[]{R.id.tv_hospital,R.id.tv_type,R.id.tv_ks,R.id.tv_doctor,R.id.tv_day,R.id.tv_time,R.id.tv_name,R.id.tv_money});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data, String status) {
				// Only tv_type is handled here, and each known code picks a label and a colour:
				// "-3" and "-4" both read 退款中 in red, and "1" reads 待支付 in green. Any other code,
				// such as "0" or "3", falls to 退款成功.
				if(view.getId()==R.id.tv_type){
					if("-4".equals(status)){
						((TextView)view).setText("退款中");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.red));
					}else if("-3".equals(status)){
						((TextView)view).setText("退款中");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.red));
					}else if("-2".equals(status)){
						((TextView)view).setText("已退号");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.green));
					}else if("-1".equals(status)){
						((TextView)view).setText("取消订单");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.red));
					}else if("1".equals(status)){
						((TextView)view).setText("待支付");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.green));
					}else if("2".equals(status)){
						((TextView)view).setText("已支付");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.gray));
					}else if("4".equals(status)){
						((TextView)view).setText("线下支付取号");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.red));
					}else if("5".equals(status)){
						((TextView)view).setText("待确认");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.red));
					}else {
						((TextView)view).setText("退款成功");
						((TextView)view).setTextColor(MyOrderActivity.this.getResources().getColor(R.color.green));
					}
					return true;
				}
				// Returning false lets SimpleAdapter set the text of every other view itself.
				return false;
			}
		});
	}
	
}
