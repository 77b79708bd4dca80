/*
 * Lets the user pick a doctor within one division, either from the full list or by date over a
 * seven-day strip starting today. Each tab click or date tap starts a GeneralRunnable on a new
 * thread with a DivisionID form and, for dates, a Date field; the handler hides the progress
 * indicator and rebuilds the list from a JSONArray. The selected grid position lives in shared
 * preferences under Doctor_position, written by the click handlers and read by the day binder,
 * with -1 meaning today.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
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
import com.obvilix.ctmy.fragment.IntelligentBodyFragment;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择医生
 *
 */
public class DoctorActivity extends BaseActivity{
	TextView tv_doctor;
	TextView tv_time;
	TextView tv_day;
	LinearLayout ly_bg;
	ListView lv_list;
	GridView gv_day;
	SimpleAdapter adapter;
	SimpleAdapter day_adapter;
	IntelligentBodyFragment firstFragment = new IntelligentBodyFragment();
	/**
	 * Doctor rows, cleared and refilled by the handler and indexed by position in the list click;
	 * every adapter built by initadapter wraps this same list.
	 */
	List<Map<String, Object>>listitem=new ArrayList<Map<String, Object>>();
	/**
	 * Captured when the activity object is constructed; onCreate reads today's date from it once.
	 */
	Calendar c = Calendar.getInstance();
	
	int year;//年
	int month;//月
	/**
	 * Starts as today, but the seven-day loop advances it, so after onCreate it holds the last day
	 * shown; today keeps the original.
	 */
	int day;//日
	int week;//星期
	int today;
	int monthday;
	int[]dayall=new int[7];//显示七天
	/**
	 * Weekday labels parallel to dayall, so weekall[0] belongs to today.
	 */
	String[]weekall=new String[7];
	List<Map<String, Object>>list=new ArrayList<Map<String, Object>>();
	/**
	 * Date as year-month-day without zero padding, sent as Date and handed to the detail screen.
	 */
	String dateday;
	Boolean flag=false;//判断是否是预约
	String Id;
	String name;
	HandyView handyView;
	
	//接收医生列表
	private Handler handler = new Handler() {
		// hideProgress runs before the switch, so every reply clears the indicator, including
		// codes other than 0.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0:
				listitem.clear();
				// An empty-string payload shows the just-cleared list; any other what-0 payload is
				// cast to JSONArray.
				if("" == msg.obj){
					initadapter();
					lv_list.setAdapter(adapter);
					break;
				}
				JSONArray array=(JSONArray) msg.obj;
				if(array.length()>0){
					for(int i=0;i<array.length();i++){
						JSONObject datajson = array.optJSONObject(i);
						// optInt and optString give 0 or an empty string for missing fields, so
						// every row carries all eight keys.
						Map<String, Object>params=new HashMap<String, Object>();
						params.put("ID",datajson.optInt("ID"));
						params.put("Name", datajson.optString("Name"));
						params.put("Job", datajson.optString("Job"));
						params.put("Inquire", datajson.optString("Inquire"));
						params.put("GoodAt", datajson.optString("GoodAt"));
						params.put("ImgUrl", datajson.optString("ImgUrl"));
						params.put("Hang", datajson.optString("Hang"));
						params.put("YYCount", datajson.optString("YYCount"));
						listitem.add(params);
					}
				}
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
		ly_bg=(LinearLayout) findViewById(R.id.ly_bg);
		lv_list=(ListView) findViewById(R.id.lv_list);
		gv_day=(GridView) findViewById(R.id.gv_day);
		tv_doctor=(TextView) findViewById(R.id.tv_doctor);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_day=(TextView) findViewById(R.id.tv_today);
		Id=getIntent().getStringExtra("Id");
		name=getIntent().getStringExtra("name");
		//重置选中的日期
		SharePreferenceHelper.setSharepreferenceInt(this,"obvilix","Doctor_position",-1);
		
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText(name);
		handyView.setRightViewMarginRight(20);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//选择医生
		tv_doctor.setOnClickListener(new View.OnClickListener() {
			// Switches to the doctor tab: hides the date strip, clears flag so list taps stop
			// passing a date, resets the stored position and reloads the undated GetDoctor list.
			public void onClick(View v) {
				tv_doctor.setTextColor(getResources().getColor(R.color.green));
				tv_time.setTextColor(getResources().getColor(R.color.black));
				ly_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.doctor_bg));
				tv_day.setVisibility(View.GONE);
				gv_day.setVisibility(View.GONE);
				flag=false;
				SharePreferenceHelper.setSharepreferenceInt(DoctorActivity.this,"obvilix","Doctor_position",-1);
				List<NameValuePair>postdata=new ArrayList<NameValuePair>();
				postdata.add(new BasicNameValuePair("DivisionID", Id));
				new Thread(new GeneralRunnable(handler, DoctorActivity.this, postdata,CtHttpHelper.GetDoctor)).start();
				showProgress();
			}
		});
		//选择时间
		tv_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv_doctor.setTextColor(getResources().getColor(R.color.black));
				tv_time.setTextColor(getResources().getColor(R.color.green));
				ly_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_bg));
				tv_day.setVisibility(View.VISIBLE);
				gv_day.setVisibility(View.VISIBLE);
				// The time tab starts again on today: highlight, date line and the date passed on.
				SharePreferenceHelper.setSharepreferenceInt(DoctorActivity.this,"obvilix","Doctor_position",-1);
				dateday=year+"-"+month+"-"+today;
				tv_day.setText(""+year+"年"+month+"月"+today+"日     "+"星期"+weekall[0]);
				// initadapter installs a fresh day binder for the new grid adapter.
				initadapter();
				gv_day.setAdapter(day_adapter);
				flag=true;
				List<NameValuePair>postdata=new ArrayList<NameValuePair>();
				postdata.add(new BasicNameValuePair("DivisionID", Id));
				// Built from today because the seven-day loop has moved day forward.
				postdata.add(new BasicNameValuePair("Date", year+"-"+month+"-"+today));
				new Thread(new GeneralRunnable(handler, DoctorActivity.this, postdata, CtHttpHelper.GetDoctorByDate)).start();
				showProgress();
			}
		});
		
		//获取当前日期
	    year = c.get(Calendar.YEAR); 
	    // Calendar.MONTH is 0-based, so adding one gives the 1 to 12 month used in every date
	    // string.
	    month = c.get(Calendar.MONTH)+1;
	    day = c.get(Calendar.DATE);
	    week = c.get(Calendar.DAY_OF_WEEK);
	    //计算当前这个月份的总天数
	    monthday=Utils.getmonthday(year, month);
	    // today must be saved before the loop below advances day.
	    today=day;
	    tv_day.setText(""+year+"年"+month+"月"+day+"日     "+"星期"+Utils.getweek(week));
	    dateday=year+"-"+month+"-"+day;
	    // Slot 0 is today; each later slot adds one to day and week, wrapping day past the month's
	    // length to 1 and week past 7 to 1. With day 30 in a 31-day month and week 6, dayall
	    // becomes 30, 31, 1, 2, 3, 4, 5 and week runs 6, 7, 1, 2, 3, 4, 5.
	    for(int i=0;i<dayall.length;i++){
	    	if(i!=0){
	    		day++;
	    		week++;
	    	}
	    	if(day>monthday){
	    		day=1;
	    	}
	    	if(week>7){
	    		week=1;
	    	}
	    	dayall[i]=day;
	    	weekall[i]=Utils.getweek(week);
	    }
	    for(int i=0;i<dayall.length;i++){
	    	Map<String, Object>map=new HashMap<String, Object>();
	    	map.put("dayall", dayall[i]);
			map.put("weekall", weekall[i]);
			list.add(map);
	    }
	    String[]dayfrom={"dayall","weekall"};
	    int[]dayto={R.id.tv_day,R.id.tv_week};
	    
	    day_adapter=new SimpleAdapter(this, list, R.layout.item_day, dayfrom, dayto);
	    // day_adapter must exist first, because initadapter also installs the day binder on it.
	    initadapter();
	    lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//点击跳转
				String Id=listitem.get(arg2).get("ID").toString();
				String Inquire=listitem.get(arg2).get("Inquire").toString();
				Intent intent=new Intent(DoctorActivity.this, DoctorDetailActivity.class);
				//传递参数
				intent.putExtra("Id", Id);
				intent.putExtra("Inquire", Inquire);
				// flag is true only after the time tab was clicked, so only then does the detail
				// screen receive the date.
				if(flag){
					intent.putExtra("dateday", dateday);
				}
				startActivity(intent);
			}
		});
	    gv_day.setAdapter(day_adapter);
	    //选择日期
	   gv_day.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			    // This local day hides the field; the row stores an Integer, recovered here
			    // through toString and parseInt.
			    int day=Integer.parseInt(list.get(arg2).get("dayall").toString());
			    String tweek=list.get(arg2).get("weekall").toString();
				// Storing the tapped position before initadapter lets the fresh binder highlight
				// that tile when the grid is reset.
				SharePreferenceHelper.setSharepreferenceInt(DoctorActivity.this,"obvilix","Doctor_position",arg2);
				initadapter();
				gv_day.setAdapter(day_adapter);
				//选择完成得到数据
			    List<NameValuePair>postdata=new ArrayList<NameValuePair>();
				postdata.add(new BasicNameValuePair("DivisionID", Id));
				// A day below today can only come from the wrap past the month's end: with today
				// 30 in the sixth month, tapping 2 gives month 7, and in the twelfth month it
				// gives month 1 of the next year.
				if(day<today){
					//日期已进入下个月，十二月时进入下一年
					int nextMonth=month==12?1:month+1;
					int nextYear=month==12?year+1:year;
					dateday=nextYear+"-"+nextMonth+"-"+day;
					postdata.add(new BasicNameValuePair("Date", dateday));
					tv_day.setText(""+nextYear+"年"+nextMonth+"月"+day+"日     "+"星期"+tweek);
				}else{
					dateday=year+"-"+month+"-"+day;
					postdata.add(new BasicNameValuePair("Date", dateday));
					tv_day.setText(""+year+"年"+month+"月"+day+"日     "+"星期"+tweek);
				}
			    new Thread(new GeneralRunnable(handler, DoctorActivity.this, postdata, CtHttpHelper.GetDoctorByDate)).start();
				showProgress();
			}
		});
	   
	    // Initial load of the full doctor list for the division, before any tab is clicked.
	    List<NameValuePair>postdata=new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("DivisionID", Id));
		new Thread(new GeneralRunnable(handler, this, postdata, CtHttpHelper.GetDoctor)).start();
		showProgress();
	}
	
	/**
	 * Builds a fresh doctor adapter over listitem and installs binders on it and on day_adapter;
	 * callers then set the adapter on its view so the change shows.
	 */
	private void initadapter() {
		adapter=new SimpleAdapter(DoctorActivity.this, listitem,R.layout.item_doctor,new String[]{"Name","Job","ImgUrl","GoodAt","Inquire","Hang","YYCount"}, new int[]{R.id.item_title,R.id.item_job,R.id.iv_img,R.id.item_good,R.id.iv_wen,R.id.iv_yue,R.id.item_num});
	    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Returning false hands the view back to SimpleAdapter's default binding, which
				// fills the remaining text views.
				boolean result= false;
				switch (view.getId()) {
				case R.id.iv_img://下载图片
					result=true;
					// The URL is also kept as the view's tag before Utils.setImageTag handles the
					// image.
					view.setTag(textRepresentation);
					Utils.setImageTag((ImageView) view, textRepresentation);
					break;
				case R.id.iv_wen://加载图片资源文件
					result=true;
					// Inquire arrives as text, so only the exact string true selects the red icon.
					if("true".equals(textRepresentation)){
						//问图标红
						((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.okwen));
					}
					else{
						//问图标黑
						((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.nowen));
					}
					break;
				// Despite its prefix this view is a TextView; both branches set the same label and
				// only the background follows the Hang value.
				case R.id.iv_yue://加载背景资源文件
					result=true;
					if("true".equals(textRepresentation)){
						//预约图标红
						((TextView)view).setText("预约");
						((TextView)view).setBackground(getResources().getDrawable(R.drawable.okyue));
					}else{
						//预约图标黑
						((TextView)view).setText("预约");
						((TextView)view).setBackground(getResources().getDrawable(R.drawable.noyue));
					}
					break;

				default:
					break;
				}
				return result;
			}
			
		});
	    day_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean result = false;
				//选中的日期高亮显示
				int oposition=SharePreferenceHelper.getSharepreferenceInt(DoctorActivity.this, "obvilix","Doctor_position");
				if(oposition==-1){
					oposition=0;
				}
				System.out.println("oposition=====>"+oposition);
				switch (view.getId()) {
				case R.id.tv_day:
					// A tile is highlighted when its day is the day at the stored position. The
					// seven days differ, so one tile matches however often the grid binds it.
					if(dayall[oposition]==(Integer)data){
						result=true;
						((TextView)view).setText(textRepresentation);
						((TextView)view).setTextColor(getResources().getColor(R.color.white));
						((TextView)view).setBackgroundDrawable(getResources().getDrawable(R.drawable.day_greenbg));
					}else{
						result=true;
						((TextView)view).setText(textRepresentation);
						((TextView)view).setTextColor(getResources().getColor(R.color.black));
						((TextView)view).setBackgroundDrawable(getResources().getDrawable(R.drawable.day_bg));
					}
					break;

				// tv_week falls through here and returns false, so SimpleAdapter sets its weekday
				// text itself.
				default:
					break;
				}
				return result;
			}
		});
	}

}
