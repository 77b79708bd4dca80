/*
 * A started, unbindable service that posts a tick on the main thread from onCreate to onDestroy.
 * Each tick broadcasts the formatted current time, then schedules the next one a second later.
 */
package com.obvilix.ctmy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.obvilix.ctmy.activity.StepActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计时器服务：每秒广播一次当前时间（StepActivity.TIME_CHANGED_ACTION，extra "time"）
 */
public class TimeService extends Service {
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			Intent timeChanged = new Intent(StepActivity.TIME_CHANGED_ACTION);
			// setPackage limits delivery to this app's receivers.
			timeChanged.setPackage(getPackageName());
			timeChanged.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			sendBroadcast(timeChanged);
			// The runnable re-posts itself, which keeps the loop running until onDestroy removes
			// it.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(tick);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Removing the pending tick ends the loop, so no broadcasts follow destruction.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
