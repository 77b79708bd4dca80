/*
 * Shows one duty doctor's details and lets the user try to grab an appointment slot with that
 * doctor for a given date. onCreate reads UserId, DoctorID, Date and flag from the Intent and
 * starts a GetDutyInfo request, whose reply datehandler uses to fill the text and image views. A
 * tap on the grab image sends a GrabNo request, and handler receives the outcome: on 0 it closes
 * the screen or opens the question screen, and on -1 it shows the sold-out dialog. The three id
 * strings are shared by both requests and by every screen this one opens.
 */
package com.obvilix.ctmy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 说明：抢号
 */
public class DutySpecialistDetailActivity extends BaseActivity{

	ImageView iv_img,iv_qiang;
	TextView item_name,item_job,item_hospital,item_ks,item_content,item_day,item_stime,item_etime;
	HandyView handyView;
	/**
	 * Read from the "flag" extra, defaulting to false; after a successful grab, true only closes
	 * this screen, while false also opens the question-posting screen.
	 */
	Boolean flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dutyspecialistdetail);
		init();
		initHandyView("在线抢号");
		UserId=getIntent().getStringExtra("UserId");
		DoctorID=getIntent().getStringExtra("DoctorID");
		Date=getIntent().getStringExtra("Date");
		flag=getIntent().getBooleanExtra("flag", false);
		iv_qiang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The pressed image appears at once, and resetQiangHandler swaps the normal image
				// back about 100 ms later, whatever the request outcome.
				iv_qiang.setImageDrawable(getResources().getDrawable(
						R.drawable.qiangtrue));
				resetQiangHandler.sendEmptyMessage(0);
				// A UserId of "0" counts as not logged in, so only a toast is shown and no request
				// is sent.
				if ("0".equals(UserId)) {
					showToastShort("请先登录注册");
				}else{
					List<NameValuePair> postdata = new ArrayList<NameValuePair>();
					postdata.add(new BasicNameValuePair("UserID", UserId));
					postdata.add(new BasicNameValuePair("Date", Date));
					postdata.add(new BasicNameValuePair("DoctorID", DoctorID));
					// The request runs on a new worker thread, and its result comes back as a
					// Message on handler, which also hides the progress indicator.
					IntelligentRunnable thread = new IntelligentRunnable(handler, 
							DutySpecialistDetailActivity.this, postdata,CtHttpHelper.GrabNo);
					// 启动线程
					new Thread(thread).start();
					showProgress(false);
				}
			}
		});
		// This request runs on every open and is separate from the grab. It sends only Date and
		// DoctorID, with no user id, and its reply goes to datehandler.
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("Date", Date));
		postdata.add(new BasicNameValuePair("DoctorID", DoctorID));
		IntelligentRunnable thread = new IntelligentRunnable(datehandler,
				DutySpecialistDetailActivity.this,
				postdata, CtHttpHelper.GetDutyInfo);
		// 启动线程
		new Thread(thread).start();
		
	}
	/**
	 * Called when the grab result is -1. "立即前往" opens the Q&A screen with the same three ids plus
	 * TimeSate "5" to mark where it came from, and "以后再说" cancels the dialog.
	 */
	private void showNoticeDialog() {
        //构建对话框
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        //设置对话框布局
        window.setContentView(R.layout.my_dialog_layout);
        TextView desc = (TextView) window.findViewById(R.id.contentTextView);
       TextView content = (TextView) window.findViewById(R.id.TextView);
       content.setText("该时段号已抢完，可以围观别人提问哦~");
        desc.setText("已抢完");
        desc.setSingleLine(false);
        desc.setMovementMethod(ScrollingMovementMethod.getInstance());
        //为确认按钮添加事件,前往问答页面
        Button ok = (Button) window.findViewById(R.id.submitBtn);
        ok.setText("立即前往");
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(DutySpecialistDetailActivity.this,DutySpecialistAQActivity.class);
        		intent.putExtra("UserId", UserId);
        		intent.putExtra("Date", Date);
        		intent.putExtra("DoctorID", DoctorID);
        		//作为区分
        		intent.putExtra("TimeSate", "5");
        		startActivity(intent);
            }
        });
        Button cancel = (Button) window.findViewById(R.id.cancleBtn);
        cancel.setText("以后再说");
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	dlg.cancel();
            }
        });
    }
	private Handler datehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only what 0 updates the views. The obj is cast to JSONObject, and optString
				// returns "" for a missing key, so an absent field shows as blank text.
				if ("" != msg.obj) {
					JSONObject json = (JSONObject) msg.obj;
					item_name.setText(json.optString("Name"));
					item_job.setText(json.optString("Job"));
					item_hospital.setText(json.optString("HospitalName"));
					item_ks.setText(json.optString("DivisionName"));
					item_content.setText(json.optString("Attending"));
					item_stime.setText(json.optString("StartTime"));
					item_etime.setText(json.optString("EndTime"));
					String img = json.optString("ImgUrl");	
					Utils.setImage(iv_img, img);
				}
				break;
			default:
				break;
			}
		}
	};
	// 点击后延时恢复抢号按钮图片
	private Handler resetQiangHandler =new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is created inside handleMessage on the main thread, so the delayed
			// runnable also changes the ImageView on the UI thread.
			Handler handler = new Handler();
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					iv_qiang.setImageDrawable(getResources().getDrawable(
							R.drawable.qiang));
				}
			};
			handler.postDelayed(runnable, 100);   	
		}
	};
	 String UserId,DoctorID,Date;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress indicator is hidden first, so it closes for every result code,
			// including ones the switch ignores.
			hideProgress();
			switch (msg.what) {
			case 0:
				showToastShort("恭喜你抢号成功");
				if (flag) {
					finish();
				}else{
					// The question screen gets the same UserId, Date and DoctorID. finish() then
					// removes this screen, so going back skips it.
					Intent intent = new Intent(DutySpecialistDetailActivity.this,DutySpecialistPostActivity.class);
					intent.putExtra("UserId", UserId);
					intent.putExtra("Date", Date);
					intent.putExtra("DoctorID", DoctorID);
					startActivity(intent);
					finish();
				}
				break;
			case -1:
				showNoticeDialog();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Binds every view field. It runs right after setContentView and before any listener or
	 * handler can touch these fields.
	 */
	private void init() {
		iv_img = (ImageView) findViewById(R.id.iv_img);
		iv_qiang = (ImageView) findViewById(R.id.iv_qiang);
		item_name = (TextView) findViewById(R.id.item_name);
		item_job = (TextView) findViewById(R.id.item_job);
		item_hospital = (TextView) findViewById(R.id.item_hospital);
		item_ks = (TextView) findViewById(R.id.item_ks);
		item_content = (TextView) findViewById(R.id.item_content);
		item_day = (TextView) findViewById(R.id.item_day);
		item_stime = (TextView) findViewById(R.id.item_stime);
		item_etime = (TextView) findViewById(R.id.item_etime);
	}
	/**
	 * @param name 标题
	 */
	public void initHandyView(String name) {
		// Only the middle title and the left back button are used; the down and right parts are
		// hidden.
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText(name);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
