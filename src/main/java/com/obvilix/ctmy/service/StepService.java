/*
 * Counts steps from the step counter sensor, or from the step detector when there is no counter.
 * Each counted change is added to today's total, written under today's date and passed to the one
 * registered callback. Clients bind through StepBinder to read the count and register. A start
 * with GOAL_CHANGED re-sends the current count. The day rollover is checked lazily, on each read
 * and each sensor event.
 */
package com.obvilix.ctmy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import com.obvilix.ctmy.step.UpdateUiCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计步服务：从计步传感器数步，保存每天的步数（文件 HISTORY，键为日期 yyyy-MM-dd，值为当天步数）
 */
public class StepService extends Service implements SensorEventListener {
	/** 每天步数所在的 SharedPreferences 文件 */
	public static final String HISTORY = "step_history";
	/** 目标步数改了：把当前步数再报一次，界面随之读新的目标 */
	public static final String GOAL_CHANGED = "com.obvilix.ctmy.GOAL_CHANGED";

	private final StepBinder binder = new StepBinder();
	private SensorManager sensorManager;
	private SharedPreferences history;
	private UpdateUiCallBack callBack;
	private String today;
	/**
	 * Today's total, seeded from HISTORY in onCreate so that a restart of the service carries on
	 * from the stored figure.
	 */
	private int stepCount;
	// 计步器(TYPE_STEP_COUNTER)给的是开机以来的总步数，记下上一次的值来求增量；-1 表示还没有读数
	private float lastCounter = -1;

	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		history = getSharedPreferences(HISTORY, Context.MODE_PRIVATE);
		today = today();
		stepCount = history.getInt(today, 0);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (sensor == null) {
			// The detector delivers one event per step, which onSensorChanged counts as 1.
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		}
		// With neither sensor present nothing is registered, and the count stays at its stored
		// value.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && GOAL_CHANGED.equals(intent.getAction()) && callBack != null) {
			callBack.updateUi(getStepCount());
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 今天的步数
	 */
	public int getStepCount() {
		newDay();
		return stepCount;
	}

	public void registerCallback(UpdateUiCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int steps;
		if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
			float counter = event.values[0];
			// 第一次读数或重启后计数归零时只作为起点
			steps = lastCounter < 0 || counter < lastCounter ? 0 : (int) (counter - lastCounter);
			lastCounter = counter;
		} else {
			steps = 1;
		}
		// Skips the write and the callback for events that add nothing.
		if (steps == 0) {
			return;
		}
		// The rollover runs before adding, so the first steps after midnight go under the new
		// date's key.
		newDay();
		stepCount += steps;
		// apply() writes in the background; each change overwrites the whole day's value.
		history.edit().putInt(today, stepCount).apply();
		if (callBack != null) {
			callBack.updateUi(stepCount);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	// 过了零点从 0 重新计数，前一天的步数已在 HISTORY 里
	private void newDay() {
		// Compares the formatted date strings in the default time zone, so any change of calendar
		// day resets the count.
		if (!today.equals(today())) {
			today = today();
			stepCount = 0;
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
