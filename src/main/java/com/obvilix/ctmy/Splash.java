/*
 * Shows a splash screen with a five-second skip countdown, registers push tags and records a
 * device identifier in Contant.IMEI. A background IntelligentRunnable fetches the splash ad and
 * hands its result to imgHandler, which loads the image, makes it clickable when a link is given,
 * and always passes control on to delayHandler. delayHandler opens MainActivity five seconds
 * later. Tapping the countdown opens MainActivity at once, and the delayed launch then returns
 * early because the activity is finishing.
 */
package com.obvilix.ctmy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.countdownview.Action;
import com.obvilix.ctmy.countdownview.CountdownView;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.GeoUtil;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.utils.Utils;
import com.calbedor.tools.android.CommonHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class Splash extends BaseActivity implements TagAliasCallback {
	FrameLayout layout;
	/**
	 * 广告
	 */
	ImageView Ib_splash;
	CountdownView mCountdownView;
	/**
	 * Every message, whatever its what, ends by starting delayHandler's timer, so a failed or
	 * empty load still leads to the main screen.
	 */
	private Handler imgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Contant.MSG_DATA_LOAD_SUCCESS:
				// What 0 also carries a String when there is no ad ("暂无数据").
				if (!(msg.obj instanceof JSONObject)) {
					break;
				}
				JSONObject datajson = (JSONObject) msg.obj;
				Utils.loadImages(Ib_splash, datajson.optString("Filepath"));
				final String url = datajson.optString("dateUrl");
				if (!StringUtils.isEmpty(url)) {
					Ib_splash.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Uri uri = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});
				}
				break;
			}
			delayHandler.sendEmptyMessage(Contant.MSG_DATA_LOAD_SUCCESS);
		}
	};
	/**
	 * Each message schedules a launch 5000 ms later on a fresh Handler on this thread. The timer
	 * starts only after the ad result arrives, so the wait is fetch time plus five seconds.
	 */
	private Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A tap on skip has already opened MainActivity.
					if (isFinishing()) {
						return;
					}
					Intent my = new Intent(Splash.this, MainActivity.class);
					startActivity(my);
					finish();
				}
			}, 5000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yx_sp);
		// 设置tag
		setTag();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		try {
			Contant.IMEI = tm.getDeviceId();
		} catch (SecurityException e) {
			// Android 10 and later give the device id to no ordinary app.
			Contant.IMEI = CommonHelper.getMidNotSecret(this);
		}
		layout = (FrameLayout) findViewById(R.id.Ly_splash);
		Ib_splash = (ImageView) findViewById(R.id.Ib_splash);

		mCountdownView = (CountdownView) findViewById(R.id.countdown);
		mCountdownView.setText("跳过");

		// The countdown runs apart from the ad timer, and its finish action is empty, so reaching
		// zero does not leave this screen by itself.
		mCountdownView.setTime(5000);
		mCountdownView.start();

		mCountdownView.setOnFinishAction(new Action() {
			@Override
			public void onAction() {
			}
		});

		mCountdownView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 点击跳过，直接进入主界面
				Intent my = new Intent(Splash.this, MainActivity.class);
				startActivity(my);
				finish();
			}
		});
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		// Starts a plain thread with an empty parameter list. imgHandler is passed in and belongs
		// to the UI thread, so the result is handled there.
		Thread loadthread = new Thread(new IntelligentRunnable(imgHandler, this, postdata, CtHttpHelper.SPLASH));
		loadthread.start();

	}
	/**
	 * Splits the device id on commas into an ordered set with no duplicates. Any invalid piece
	 * aborts without registering anything, and an empty id shows a failure toast.
	 */
	private void setTag(){

		String tag = CommonHelper.getMidNotSecret(this.getApplicationContext());
		if (!TextUtils.isEmpty(tag)) {
			String[] sArray = tag.split(",");
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray) {
				if (!GeoUtil.isValidTagAndAlias(sTagItme)) {
					return;
				}
				tagSet.add(sTagItme);
			}
            JPushInterface.setTags(this.getApplicationContext(), tagSet,this);
			} else {
				Toast.makeText(this, "设置tag失败", Toast.LENGTH_SHORT).show();
			}
}
	/**
	 * Counts failed tag registrations. Failures one and two call setTag again, and the third stops
	 * the retries because count reaches 3.
	 */
	int count= 0;
	//设置别名 标签结果回调
	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		String logs;
		System.out.println("进来了gotresult");
		// Code 0 means success. Any other code is logged and counted toward a retry.
		switch (code) {
		case 0:
			logs = "Set tag and alias success, alias = " + alias + "; tags = " + tags;
			System.out.println(logs);
			break;
		default:
			logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags;
			System.out.println(logs);
			count++;
			if(count<3){
				setTag();
			}
			break;
		}		
	}
}
