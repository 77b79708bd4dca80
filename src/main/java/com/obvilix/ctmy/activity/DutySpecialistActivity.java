/*
 * Shows a seven-day strip starting today and, below it, the on-duty doctors for the chosen day,
 * fetched by a GetDutyList request carrying UserID and Date. onCreate, onResume and each grid tap
 * start a GeneralRunnable on a new thread; its Message reaches handler, which refills listitem and
 * rebuilds the list adapter through initadapter. The selected grid cell is kept in the
 * DutySpecialist_position preference, which the grid binder reads on every bind. Tapping a doctor
 * row routes by its State code and the time window to DutySpecialistDetailActivity,
 * DutySpecialistAQActivity or a toast.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// 值班专家
public class DutySpecialistActivity extends BaseActivity {
	
	ListView lv_list;
	HandyView handyView;
	GridView gv_day;
	LinearLayout ly_hbg;
	TextView tv_today;
	
	/**
	 * Read once when the activity is constructed; every date field below is derived from this
	 * instant.
	 */
	Calendar c = Calendar.getInstance();
	int year;
	int month;
	int day;
	int week;
	int monthday;
	String today;
	String tomorrow;
	/**
	 * Keeps today's day of month, because the strip loop in onCreate advances day and leaves it on
	 * the last strip day.
	 */
	int todayday;
	
	SharedPreferences sp;
	
	int UserId;
	
	SimpleAdapter adapter;
	SimpleAdapter day_adapter;
	
	/**
	 * Parallel arrays: index 0 is today and each later index is one day on, wrapped at month end.
	 */
	int[] dayall = new int[7];
	String[] weekall = new String[7];
	
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	/**
	 * Backs the doctor list; the row click listener reads it by position, so it must stay in step
	 * with the adapter the handler last installed.
	 */
	List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends the progress shown when the request was started.
			hideProgress();
			switch (msg.what) {
			case 0: 
				{
				listitem.clear();
				// An empty-string payload yields an empty list; any other payload is cast to
				// JSONArray.
				if ("" == msg.obj) {
					initadapter();
					lv_list.setAdapter(adapter);
					break;
				}
				JSONArray array = (JSONArray) msg.obj;
				if(array.length()>0){
					for (int i = 0; i < array.length(); i++) {
						JSONObject datajson = array.optJSONObject(i);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("DoctorID", datajson.optInt("DoctorID"));
						params.put("Date", datajson.optString("Date"));
						params.put("StartTime", datajson.optString("StartTime"));
						params.put("EndTime", datajson.optString("EndTime"));
						params.put("ImgUrl",datajson.optString("ImgUrl"));
						params.put("Name",datajson.optString("Name"));
						params.put("Job",datajson.optString("Job"));
						params.put("GoodAt",datajson.optString("GoodAt"));
						// optInt gives 0 and optString gives an empty string for a missing key, so
						// a partial record still makes a row.
						params.put("State",datajson.optInt("State"));//4：未开始
						listitem.add(params);
					}
				}
				initadapter();
				lv_list.setAdapter(adapter);
				break;
				}
			// A -1 result empties the list rather than keeping the previous day's doctors.
			case -1: 
				listitem.clear();
				initadapter();
				lv_list.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);
		ly_hbg = (LinearLayout) findViewById(R.id.ly_hbg);
		gv_day = (GridView) findViewById(R.id.gv_day);
		tv_today = (TextView) findViewById(R.id.tv_today);
		lv_list = (ListView) findViewById(R.id.lv_list);
		
		ly_hbg.setVisibility(View.GONE);
		gv_day.setVisibility(View.VISIBLE);
		tv_today.setVisibility(View.VISIBLE);
		
		// Expects the launching Intent to carry extras with an mName string, used as the title.
		String mName = getIntent().getExtras().getString("mName");
		initHandyView(mName);
		
		sp=getSharedPreferences("userinfo", 0);
		// Falls back to 0 when no user id has been stored.
		UserId = sp.getInt("UserID", 0);
		
		// Resets the highlighted cell to index 0, today, before the grid is first bound.
		SharePreferenceHelper.setSharepreferenceInt(this, "obvilix", "DutySpecialist_position", 0);
		
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH)+1;// 记得+1
		day = c.get(Calendar.DAY_OF_MONTH);
		week = c.get(Calendar.DAY_OF_WEEK);
		monthday = Utils.getmonthday(year, month);
		// Unpadded, so month 3 and day 5 give "...-3-5"; this is the Date sent for today's list.
		today = year+"-"+month+"-"+day;
		todayday = day;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);//增加一天
		tomorrow = df.format(calendar.getTime());
		tv_today.setText(year+"年"+month+"月"+day+"日"+"     "+"星期"+Utils.getweek(week));
		// Example: day 30 in a 31-day month on a Friday (week 6) fills 30,31,1,2,3,4,5 with week
		// codes 6,7,1,2,3,4,5.
		for (int i = 0; i < dayall.length; i++) {
			if(i != 0){
				day++;
				week++;
			}
			if(day>monthday)
				day = 1;
			if(week>7)
				week = 1;
			dayall[i] = day;
			weekall[i] = Utils.getweek(week);
		}
		for (int i = 0; i < dayall.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("dayall", dayall[i]);
			map.put("weekall", weekall[i]);
			list.add(map);
		}
		String[] from={"dayall","weekall"};
		// Must exist before initadapter runs, since initadapter installs a binder on day_adapter.
		day_adapter = new SimpleAdapter(this, list, R.layout.item_day,from, new int[]{R.id.tv_day, R.id.tv_week});
		
		initadapter();
		lv_list.setAdapter(adapter);
		gv_day.setAdapter(day_adapter);
		
		lv_list.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fixed offsets assume times shaped like "HH:mm" and Date shaped like
				// "yyyy-MM-dd"; a shorter string throws StringIndexOutOfBoundsException.
				String StartTime = listitem.get(position).get("StartTime").toString().substring(0, 2);
				String eStartTime = listitem.get(position).get("StartTime").toString().substring(3, 5);
				String EndTime = listitem.get(position).get("EndTime").toString().substring(0, 2);
				String eEndTime = listitem.get(position).get("EndTime").toString().substring(3, 5);
				String day = listitem.get(position).get("Date").toString().substring(8, 10);
				String DoctorID = listitem.get(position).get("DoctorID").toString();
				String State = listitem.get(position).get("State").toString();
				
				// State 4 rows cannot be opened at all.
				if(!"4".equals(State)){
					// Only the day of month is compared with todayday.
					if(todayday == Integer.parseInt(day)){
						// Results 1 and 2 get their own branches below; any other result is passed
						// on as the TimeSate extra.
						int TimeSate = Utils.ontime(StartTime,eStartTime,EndTime,eEndTime);
						// In window 1, State 1 opens the detail screen with flag true; State 2 and
						// others only show a toast.
						if(1 == TimeSate){
							if("1".equals(State)){
								Intent intent = new Intent(DutySpecialistActivity.this, DutySpecialistDetailActivity.class);
								intent.putExtra("UserId", UserId+"");
								intent.putExtra("Date", today);
								intent.putExtra("DoctorID", DoctorID);
								intent.putExtra("flag", true);
								startActivity(intent);
							}else if("2".equals(State)){
								showToastShort("号已经被抢光了！");
							}else{
								showToastShort("您已抢到号，请耐心等待活动开始！");
							}
						}else if(2 == TimeSate){
							if("1".equals(State)){
								Intent intent = new Intent(DutySpecialistActivity.this, DutySpecialistDetailActivity.class);
								intent.putExtra("UserId", UserId+"");
								intent.putExtra("Date", today);
								intent.putExtra("DoctorID", DoctorID);
								intent.putExtra("flag", false);
								startActivity(intent);
							}else if("2".equals(State)){
								Intent intent = new Intent(DutySpecialistActivity.this, DutySpecialistAQActivity.class);
								intent.putExtra("UserId", UserId+"");
								intent.putExtra("Date", today);
								intent.putExtra("DoctorID", DoctorID);
								intent.putExtra("TimeSate", "5");
								startActivity(intent);
							}else{
								Intent intent = new Intent(DutySpecialistActivity.this, DutySpecialistAQActivity.class);
								intent.putExtra("UserId", UserId+"");
								intent.putExtra("Date", today);
								intent.putExtra("DoctorID", DoctorID);
								intent.putExtra("TimeSate", "4");
								startActivity(intent);
							}
						}else{
							Intent intent = new Intent(DutySpecialistActivity.this, DutySpecialistAQActivity.class);
							intent.putExtra("UserId", UserId+"");
							intent.putExtra("Date", today);
							intent.putExtra("DoctorID", DoctorID);
							intent.putExtra("TimeSate", TimeSate+"");
							startActivity(intent);
						}
					}else {
						// Any row not dated today sends its own Date.
						switch (State) {
						case "1":
							Intent intent = new Intent(DutySpecialistActivity.this, DutySpecialistDetailActivity.class);
							intent.putExtra("UserId",  UserId+"");
							intent.putExtra("Date", listitem.get(position).get("Date").toString());
							intent.putExtra("DoctorID", DoctorID);
							intent.putExtra("flag", true);
							startActivity(intent);
							break;

						case "2":
							showToastShort("号已经被抢光了！");
							break;

						case "3":
							showToastShort("您已抢到号，请耐心等待活动开始！");
							break;
							
						default:
							break;
						}
					}
				}else{
					showToastShort("时间还未开始不可抢号");
				}
			}
		});
		gv_day.setOnItemClickListener(new GridView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the tapped cell's day back from the grid data, so it is the wrapped strip
				// day, not a date.
				int day = Integer.parseInt(list.get(position).get("dayall").toString());
				String tweek = list.get(position).get("weekall").toString();
				// Stored before rebinding so the grid binder highlights the tapped cell.
				SharePreferenceHelper.setSharepreferenceInt(DutySpecialistActivity.this, "obvilix", "DutySpecialist_position", position);
				initadapter();
				// Setting the adapter again makes the grid rebind every cell with the new stored
				// position.
				gv_day.setAdapter(day_adapter);
				List<NameValuePair> postdata = new ArrayList<NameValuePair>();
				postdata.add(new BasicNameValuePair("UserID", UserId+""));
				// A strip day below today's must have wrapped past month end; with todayday 30,
				// tapping 2 requests day 2 of next month, and in December the year also rolls
				// over.
				if(day<todayday){
					// 日期小于今天，属于下个月
					int nextYear = month == 12 ? year+1 : year;
					int nextMonth = month == 12 ? 1 : month+1;
					postdata.add(new BasicNameValuePair("Date", nextYear+"-"+nextMonth+"-"+day));
					tv_today.setText(nextYear+"年"+nextMonth+"月"+day+"日"+"     "+"星期"+tweek);
				}else{
					postdata.add(new BasicNameValuePair("Date", year+"-"+month+"-"+day));
					tv_today.setText(year+"年"+month+"月"+day+"日"+"     "+"星期"+tweek);
				}
				// The answer arrives in handler, which replaces the list for the chosen day.
				GeneralRunnable thread = new GeneralRunnable(handler, DutySpecialistActivity.this, postdata, CtHttpHelper.GetDutyList);
				new Thread(thread).start();
				showProgress();
			}
		});
		// Initial load for today; the header already shows today's date.
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("UserID", UserId+""));
		postdata.add(new BasicNameValuePair("Date", today));
		GeneralRunnable thread = new GeneralRunnable(handler, DutySpecialistActivity.this, postdata, CtHttpHelper.GetDutyList);
		new Thread(thread).start();
		showProgress();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen always reloads today's list, shows today's date in the header
		// and resets the stored selection to today's cell.
		SharePreferenceHelper.setSharepreferenceInt(DutySpecialistActivity.this, "obvilix", "DutySpecialist_position", 0);
		// list index 0 holds today's weekday name. Since onResume also runs right after onCreate,
		// a first launch starts this request as well.
		tv_today.setText(year+"年"+month+"月"+todayday+"日"+"     "+"星期"+list.get(0).get("weekall"));
		initadapter();
		gv_day.setAdapter(day_adapter);
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("UserID", UserId+""));
		postdata.add(new BasicNameValuePair("Date", today));
		GeneralRunnable thread = new GeneralRunnable(handler, DutySpecialistActivity.this, postdata, CtHttpHelper.GetDutyList);
		new Thread(thread).start();
		showProgress();
	}
	/**
	 * Rebuilds the list adapter over listitem. It also installs a fresh grid binder.
	 */
	private void initadapter(){
		// listitem is passed by reference, so later changes to it show through this adapter; the
		// handler still installs a fresh one each time.
		adapter = new SimpleAdapter(this, listitem, R.layout.item_dutyspecialist, new String[] { "ImgUrl","Name",
				"Job", "StartTime", "EndTime",
				"GoodAt", "State" }, new int[] {R.id.iv_img, R.id.item_title,
				R.id.item_job, R.id.item_stime, R.id.item_etime,
				R.id.item_good, R.id.tv_qiang});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				int id = view.getId();
				if (id == R.id.iv_img) {
					// The image URL is kept as the view's tag before Utils.setImageTag loads it.
					view.setTag(textRepresentation);
					Utils.setImageTag((ImageView) view, textRepresentation);
					return true;
				} else if (id == R.id.tv_qiang) {
					// Maps State codes to button labels and backgrounds: 2, 1 and 4 each have
					// their own style, any other value is shown as already taken.
					if("2".equals(textRepresentation)){
						((TextView) view).setText("偷听");
						((TextView) view).setBackground(getResources().getDrawable(R.drawable.touting));
					}else if("1".equals(textRepresentation)){
						((TextView) view).setText("抢号");
						((TextView) view).setBackground(getResources().getDrawable(R.drawable.okyue));
					}else if("4".equals(textRepresentation)){
						((TextView) view).setText("未开始");
						((TextView) view).setBackground(getResources().getDrawable(R.drawable.noyue));
					}else{
						((TextView) view).setText("已抢");
						((TextView) view).setBackground(getResources().getDrawable(R.drawable.okyue));
					}
					return true;
				}
				// Returning false lets SimpleAdapter bind the remaining text fields in its default
				// way.
				return false;
			}
		});
		day_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Read on every bind, so the highlight follows the last stored position without
				// rebuilding the data.
				int oposition = SharePreferenceHelper.getSharepreferenceInt(DutySpecialistActivity.this, "obvilix", "DutySpecialist_position");
				if (view.getId() == R.id.tv_day) {
					// The tile whose day is the day at the stored position; the seven days differ.
					if(dayall[oposition] == (Integer) data){
						((TextView) view).setTextColor(DutySpecialistActivity.this.getResources().getColor(R.color.white));
						((TextView) view).setBackgroundDrawable(DutySpecialistActivity.this.getResources().getDrawable(R.drawable.day_greenbg));
					}
					((TextView) view).setText(textRepresentation);
					return true;
				}
				// Only the day number is styled; the weekday text uses default binding.
				return false;
			}
		});
	}
	
	/**
	 * Sets the header title to the given name, hides the side and down parts, and makes the left
	 * button close this screen.
	 */
	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText(name);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				DutySpecialistActivity.this.finish();
			}
		});
	}
}
