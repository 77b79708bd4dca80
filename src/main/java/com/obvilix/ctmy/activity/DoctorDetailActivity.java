/*
 * Shows one doctor's profile, a list of bookable schedule slots and a list of recent
 * consultations, and sends taps on those slots into the booking flow. onCreate and onRestart post
 * the doctor ID, plus an optional date, to the detail endpoint on a background thread. handler
 * parses the JSON reply into Schedulinglist and Consultinglist, fills the header views and
 * refreshes both adapters. The first doctor record also sets Id, HospitaCode, name, job and
 * status, which the click listeners later pass on as extras. Part-time slots need a second
 * request; schedulehandler takes that reply and opens a dialog of time ranges to pick from.
 */
package com.obvilix.ctmy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;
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

public class DoctorDetailActivity extends BaseActivity{
	HandyView handyView;
	TextView item_name,tv_job,tv_department,tv_wen,tv_hospital,tv_yy,tv_wz,tv_goodxq,tv_num,tv_more,tv_depart;
	ImageView iv_img;
	UIListView lv_reservadoctor,lv_inquirydoctor;
	/**
	 * name and job are filled from the detail reply and passed to LineDoctorPostActivity; Inquire
	 * comes from the launching intent and decides whether tv_wen is clickable.
	 */
	String name,job,Inquire;
	SimpleAdapter Schedulingadapter,Consultingadapter,adapter;
	/**
	 * Backing rows for the two SimpleAdapters. The handlers clear and refill these same instances,
	 * so the adapters built once over them see the new data after notifyDataSetChanged.
	 */
	List<Map<String, Object>> Schedulinglist=new ArrayList<Map<String,Object>>();
	List<Map<String, Object>> Consultinglist=new ArrayList<Map<String,Object>>();
	/**
	 * Part-time range rows shown in the dialog, refilled by schedulehandler each time a part-time
	 * slot is tapped.
	 */
	List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * UserId holds the stored user ID as text, so "0" means no logged-in user; HospitaCode and
	 * status come from the detail reply, and dateday comes from the intent.
	 */
	String Id,UserId,HospitaCode,dateday,status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail);
		SharedPreferences userpref = getSharedPreferences("userinfo",Context.MODE_PRIVATE);	
		// getInt falls back to 0 when no user has been stored, which gives "0" here.
		UserId = userpref.getInt("UserID",0)+"";
		init();
		// init must find the views and initadapter must build the adapters before setAdapter runs
		// below.
		initadapter();
		lv_reservadoctor.setAdapter(Schedulingadapter);
		lv_inquirydoctor.setAdapter(Consultingadapter);
		Id = this.getIntent().getStringExtra("Id");
		Inquire=this.getIntent().getStringExtra("Inquire");
		// Only the exact string "true" enables asking the doctor; any other value, including a
		// missing extra, gets a disabled background and no click listener.
		if (!"true".equals(Inquire)) {
			tv_wen.setBackgroundDrawable(getResources().getDrawable(R.drawable.noyue));
		} else {
			tv_wen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences userpref = getSharedPreferences("userinfo",
							MODE_PRIVATE);
					// Login is checked again at click time because the user may have signed in
					// since the activity was created.
					int uid = userpref.getInt("UserID", 0);
					if (uid != 0) {
						Intent intent = new Intent(DoctorDetailActivity.this,
								LineDoctorPostActivity.class);
						intent.putExtra("yyflag", true);
						intent.putExtra("Id", Id);
						intent.putExtra("name", name);
						intent.putExtra("job", job);
						startActivity(intent);
					} else {
						Intent intent = new Intent(DoctorDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		dateday = this.getIntent().getStringExtra("dateday");
		// Date is sent only when the intent supplied a non-empty dateday; otherwise the request
		// carries DoctorID alone.
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("DoctorID",Id));
		if (!StringUtils.isEmpty(dateday)) {
			postdata.add(new BasicNameValuePair("Date",dateday));
		}
		
		// The request runs off the UI thread and its result comes back to handler, which also
		// hides the progress indicator shown next.
		new Thread(new IntelligentRunnable(handler,DoctorDetailActivity.this,postdata,CtHttpHelper.GetDoctorDetails)).start();
		showProgress();

		lv_reservadoctor.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// UserId is read again on each tap, so a login made in LoginActivity takes effect
				// without recreating this screen.
				UserId = getSharedPreferences("userinfo", MODE_PRIVATE)
						.getInt("UserID", 0) + "";
				// The row values are the strings stored by handler, so the checks compare text; a
				// slot whose Reservation is anything but "true" counts as fully booked.
				String Reservation=Schedulinglist.get(position).get("Reservation").toString();
				if ("true".equals(Reservation)) {
					if (!"0".equals(UserId)) {
						String IsPartTime=Schedulinglist.get(position).get("IsPartTime").toString();
						String ID=Schedulinglist.get(position).get("ID").toString();
						// Part-time slots are split into time ranges, so their ranges are fetched
						// first and picked in a dialog; other slots go straight to
						// UserListActivity with the row's scheduleid.
						if ("true".equals(IsPartTime)) {
							List<NameValuePair> postdata = new ArrayList<NameValuePair>();
							postdata.add(new BasicNameValuePair("scheduleid",ID));
							GeneralRunnable thread=new GeneralRunnable(schedulehandler, DoctorDetailActivity.this,postdata,CtHttpHelper.GetSchedulePartTime);
							new Thread(thread).start();
						} else {
							Intent intent = new Intent(DoctorDetailActivity.this,UserListActivity.class);
							intent.putExtra("UserId", UserId);
							intent.putExtra("scheduleid", Schedulinglist.get(position).get("scheduleid").toString());
							intent.putExtra("HospitaCode", HospitaCode);
							intent.putExtra("status", status);
							intent.putExtra("flag", true);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(DoctorDetailActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}else {
					showToastShort("预约已满！");
				}
			}
		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Repeats the onCreate request each time the activity comes back to the foreground, so
		// counts and slot availability are reloaded after booking or logging in elsewhere.
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("DoctorID",Id));
		if (!StringUtils.isEmpty(dateday)) {
			postdata.add(new BasicNameValuePair("Date",dateday));
		}
		
		new Thread(new IntelligentRunnable(handler,DoctorDetailActivity.this,postdata,CtHttpHelper.GetDoctorDetails)).start();
		showProgress();

	}
	/**
	 * Must run after setContentView, because every lookup searches the current layout.
	 */
	public void init() {
		item_name=(TextView) findViewById(R.id.item_name);
		tv_job=(TextView) findViewById(R.id.tv_job);
		tv_department=(TextView) findViewById(R.id.tv_department);
		tv_wen=(TextView) findViewById(R.id.tv_wen);
		tv_hospital=(TextView) findViewById(R.id.tv_hospital);
		tv_yy=(TextView) findViewById(R.id.tv_yy);
		tv_wz=(TextView) findViewById(R.id.tv_wz);
		tv_goodxq=(TextView) findViewById(R.id.tv_goodxq);
		tv_num=(TextView) findViewById(R.id.tv_num);
		tv_more=(TextView) findViewById(R.id.tv_more);
		tv_depart=(TextView) findViewById(R.id.tv_depart);
		iv_img=(ImageView) findViewById(R.id.iv_img);
		lv_reservadoctor=(UIListView) findViewById(R.id.lv_reservadoctor);
		lv_inquirydoctor=(UIListView) findViewById(R.id.lv_inquirydoctor);
		// Opens the full consultation list for the current Id, which may already have been
		// replaced by the ID from the detail reply.
		tv_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DoctorDetailActivity.this,DoctorDetailAskAllActivity.class);
				intent.putExtra("Id", Id);
				startActivity(intent);
			}
		});
		handyView = (HandyView)this.findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText("预约挂号");
		handyView.setRightViewMarginRight(20);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DoctorDetailActivity.this.finish();
			}
		});
	}
	/**
	 * Both adapters read the list fields by reference. Key arrays and view ID arrays are paired by
	 * position, so "Price" binds into tv_money.
	 */
	private void initadapter(){
		Schedulingadapter = new SimpleAdapter(this,Schedulinglist, R.layout.item_reservadoctor,new String[] { "OnDutyTime", "week","PeriodTime" ,"Price","Outpatient","Reservation"}, new int[] { R.id.item_day, R.id.item_week,R.id.item_am ,R.id.tv_money,R.id.tv_type,R.id.iv_yue});
		Consultingadapter = new SimpleAdapter(this,Consultinglist, R.layout.item_inquirydoctor,new String[] { "Logo", "NickName","CreateTime","Contents" }, new int[] {R.id.iv_img, R.id.item_title,R.id.item_time ,R.id.item_describe});
		Schedulingadapter.setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String value) {
				boolean flag = false;
				// The Reservation value drives iv_yue, cast to TextView: "true" shows the booking
				// label in green, anything else shows the full label in the muted color.
				if(view.getId() == R.id.iv_yue){
					if ("true".equals(value)) {
						((TextView)view).setText("预约");
						((TextView)view).setTextColor(getResources().getColor(R.color.green));
						((TextView)view).setBackground(getResources().getDrawable(R.drawable.yuyue));
					} else {
						((TextView)view).setText("已满");
						((TextView)view).setTextColor(getResources().getColor(R.color.new_textcolor));
						((TextView)view).setBackground(getResources().getDrawable(R.drawable.yuyueman));
					}
					// Returning true tells SimpleAdapter this view is handled; returning false for
					// other views lets it apply its default text binding.
					flag = true;
				}
	            return flag;
		}});
		Consultingadapter.setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String value) {
				boolean flag = false;
				// The avatar URL is stored as the view's tag and passed to Utils.setImageTag,
				// rather than letting SimpleAdapter treat the string as an image resource or URI.
				if(view.getId() == R.id.iv_img){
					view.setTag(value);
					Utils.setImageTag((ImageView)view, value);
					flag = true;
				}
	            return flag;
		}});
	}
	/**
	 * Expects msg.what 0 with msg.obj a JSONObject holding the Scheduling, Consulting and
	 * VDoctorlist arrays; any other what value only hides the progress indicator.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0: {
				if (""!=msg.obj) {
					JSONObject json=(JSONObject) msg.obj;
					try {
						// getJSONArray throws when a key is missing, and the lists are cleared
						// only after all three arrays are read, so a malformed reply leaves the
						// previous rows on screen.
						JSONArray Scheduling=json.getJSONArray("Scheduling");
						JSONArray Consulting=json.getJSONArray("Consulting");
						JSONArray VDoctorlist=json.getJSONArray("VDoctorlist");
						Schedulinglist.clear(); Consultinglist.clear();
						for (int i = 0; i < Scheduling.length(); i++) {
							JSONObject datajson=Scheduling.optJSONObject(i);
							Map<String, Object> params=new HashMap<String, Object>();
							// Server keys are renamed to the adapter's keys; for example, outpdate
							// becomes OnDutyTime and weken becomes week. optString yields an empty
							// string for a missing field.
							params.put("OnDutyTime", datajson.optString("outpdate"));
							params.put("week", datajson.optString("weken"));
							params.put("PeriodTime", datajson.optString("PeriodTime"));
							params.put("Price", datajson.optString("Price"));
							params.put("Outpatient", datajson.optString("Outpatient"));
							params.put("Reservation", datajson.optString("Reservation"));
							params.put("ID", datajson.optString("ID"));
							params.put("IsPartTime", datajson.optString("IsPartTime"));
							params.put("scheduleid", datajson.optString("scheduleid"));
							Schedulinglist.add(params);
						}
						for (int i = 0; i < Consulting.length(); i++) {
							JSONObject datajson=Consulting.optJSONObject(i);
							Map<String, Object> params=new HashMap<String, Object>();
							params.put("Logo", datajson.optString("Logo"));
							params.put("NickName", datajson.optString("NickName"));
							params.put("Contents", datajson.optString("Contents"));
							params.put("CreateTime", datajson.optString("CreateTime"));
							Consultinglist.add(params);
						}
						// Only the first doctor record is used. When the array is empty, the
						// header views and Id, name, job, HospitaCode and status keep their
						// previous values.
						if (VDoctorlist.length()>0) {
							JSONObject datajson=VDoctorlist.optJSONObject(0);
							Id=datajson.optString("ID");
							HospitaCode=datajson.optString("HospitaCode");
							name=datajson.optString("Name");
							job=datajson.optString("Job");
							status=datajson.optString("status");
							item_name.setText(name);
							tv_job.setText(job);
							tv_department.setText(datajson.optString("DivisionName"));
							tv_hospital.setText(datajson.optString("HospitalName"));
							tv_yy.setText(datajson.optString("ReservationSum"));
							tv_wz.setText(datajson.optString("InquirySum"));
							tv_goodxq.setText(datajson.optString("GoodAt"));
							tv_depart.setText(datajson.optString("DivisionName"));
							// Shows the inquiry count in parentheses, so an InquirySum of 12
							// becomes "(12)".
							tv_num.setText("("+datajson.optString("InquirySum")+")");
							String imgUrl= datajson.optString("ImgUrl");
							Utils.setImage(iv_img, imgUrl);
						}
						// The lists were changed in place, so the existing adapters only need to
						// be told to redraw.
						Schedulingadapter.notifyDataSetChanged();
						Consultingadapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
                   break;
			}
			}
		}
	};
	/**
	 * Expects msg.obj to be a JSONArray of part-time ranges for the tapped schedule.
	 */
	private Handler schedulehandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0: {
				if (""!=msg.obj) {
					JSONArray array=(JSONArray) msg.obj;
					list.clear();
					if (array.length()>0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject datajson=array.optJSONObject(i);
							Map<String, Object> params=new HashMap<String, Object>();
							// ID and regflag are stored as Integers through optInt, which returns
							// 0 for missing values, so regflag later turns into the text "1" or
							// "0".
							params.put("ID", datajson.optInt("ID"));
							params.put("parttimeid", datajson.optString("parttimeid"));
							params.put("scheduleid", datajson.optString("scheduleid"));
							params.put("starttime", datajson.optString("starttime"));
							params.put("endtime", datajson.optString("endtime"));
							params.put("regflag", datajson.optInt("regflag"));
							list.add(params);
						}
					}
					// The dialog opens even when the array is empty, and then shows an empty list.
					showNoticeDialog();
				}
                   break;
			}
			}
		}
	};
	/**
	 * Builds a new adapter over the shared list each time the dialog opens; picking a bookable
	 * range starts booking with both scheduleid and parttimeid.
	 */
	private void showNoticeDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() comes before setContentView, so the custom layout replaces the AlertDialog's own
		// content instead of being overwritten when the dialog is created.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.my_list_dialog_layout);
		Button ok = (Button) window.findViewById(R.id.submitBtn);
		ListView lv_list = (ListView) window.findViewById(R.id.lv_list);
		adapter = new SimpleAdapter(this,list, R.layout.item_time_reservadoctor,new String[] { "starttime", "endtime","regflag" }, new int[] { R.id.item_star, R.id.item_end,R.id.tv_yue});
		adapter.setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String value) {
				boolean flag = false;
				if(view.getId() == R.id.tv_yue){
					// regflag reaches the binder as text, so Integer 1 arrives as "1" and marks
					// the range bookable; any other value shows it as full.
					if ("1".equals(value)) {
						((TextView)view).setText("预约");
						((TextView)view).setTextColor(getResources().getColor(R.color.green));
						((TextView)view).setBackground(getResources().getDrawable(R.drawable.yuyue));
					} else {
						((TextView)view).setText("已满");
						((TextView)view).setTextColor(getResources().getColor(R.color.new_textcolor));
						((TextView)view).setBackground(getResources().getDrawable(R.drawable.yuyueman));
					}
					flag = true;
				}
	            return flag;
		}});
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// regflag is an Integer in the row map; toString gives "1" for a bookable range.
				String regflag=list.get(position).get("regflag").toString();
				if ("1".equals(regflag)) {
					String parttimeid=list.get(position).get("parttimeid").toString();
					String scheduleid=list.get(position).get("scheduleid").toString();
					Intent intent = new Intent(DoctorDetailActivity.this,UserListActivity.class);
					intent.putExtra("UserId", UserId);
					intent.putExtra("scheduleid", scheduleid);
					intent.putExtra("parttimeid", parttimeid);
					intent.putExtra("HospitaCode", HospitaCode);
					intent.putExtra("status", status);
					intent.putExtra("flag", true);
					startActivity(intent);
					// The dialog is cancelled after the launch, so it is gone when the user comes
					// back to this screen.
					dlg.cancel();
				} else {
					showToastShort("预约已满！");
				}
			}
		});
		ok.setText("确认");
		// The confirm button is hidden, so a range is chosen only by tapping its row.
		ok.setVisibility(View.GONE);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.cancleBtn);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
}
