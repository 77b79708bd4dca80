/*
 * Shows one doctor's details and lets the user confirm that doctor for an online consultation.
 * onCreate reads the doctor Id from the "Id" extra, binds the views, and starts an
 * IntelligentRunnable request on a background thread. The handler fills the views from the
 * returned JSONObject and records name and job. The confirm button stores Id, name and job in the
 * "LineDoctor" preferences and returns to LineDoctorPostActivity.
 */
package com.obvilix.ctmy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
 * 医生详情页面
 */
@SuppressLint("HandlerLeak")
public class LineDoctorDetailActivity extends BaseActivity {
	HandyView handyView;
	ImageView iv_img;
	TextView tv_job, tv_department, tv_hospital, tv_wz, tv_goodxq;
	TextView item_name, tv_true;
	String Id;
	/**
	 * Set only when the detail response arrives; until then they are null and would be stored as
	 * such on confirm.
	 */
	String name, job;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
				case 0:
					// The empty-string object means no data, so the views keep their layout
					// defaults.
					if ("" != msg.obj) {
						JSONObject datajson = (JSONObject) msg.obj;
						// optString yields "" for a missing key, so absent fields show blank
						// instead of throwing.
						item_name.setText(datajson.optString("Name"));
						tv_job.setText(datajson.optString("Job"));
						tv_department.setText(datajson.optString("DivisionName"));
						tv_hospital.setText(datajson.optString("HospitalName"));
						tv_wz.setText(datajson.optString("Counts"));
						tv_goodxq.setText(datajson.optString("GoodAt"));
						Utils.setImage(iv_img, datajson.optString("ImgUrl"));
						name = datajson.optString("Name");
						job = datajson.optString("Job");
					}
					break;
				default:
					break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_linedetail);
		Id = getIntent().getStringExtra("Id");
		// Must run before tv_true gets its listener, since init assigns tv_true.
		init();
		tv_true.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences share = getSharedPreferences("LineDoctor",MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("DoctorID", Id);
				editor.putString("DoctorName", name);
				editor.putString("DoctorJob", job);
				// commit writes synchronously, so the values are saved before
				// LineDoctorPostActivity is started and can read them.
				editor.commit();
				Intent intent = new Intent(LineDoctorDetailActivity.this, LineDoctorPostActivity.class);
				// If LineDoctorPostActivity is already in the task, the screens above it are
				// cleared and that instance receives the intent instead of a new copy being made.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Closes this screen.
				finish();
			}
		});
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		// The Id from the intent is sent unchanged as DoctorID; it may be null if the extra was
		// absent.
		postdata.add(new BasicNameValuePair("DoctorID", Id));
		new Thread(new IntelligentRunnable(handler, this, postdata, CtHttpHelper.GetOnlineInfo)).start();// 启动线程
		showProgress();
	}
	public void init() {
		item_name = (TextView) findViewById(R.id.item_name);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_true = (TextView) findViewById(R.id.tv_true);
		tv_wz = (TextView) findViewById(R.id.tv_wz);
		tv_goodxq = (TextView) findViewById(R.id.tv_goodxq);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText("医生详情");
		// The back button is offset 20 from the left edge; it closes the screen without saving a
		// choice.
		handyView.setLeftViewMarginLeft(20);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
}
