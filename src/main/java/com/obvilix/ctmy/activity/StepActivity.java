/*
 * Shows the day's walking progress against a goal on a StepArcView, with derived distance and
 * calories. assignViews registers UITimeReceiver for TIME_CHANGED_ACTION and starts TimeService;
 * each matching broadcast writes its "time" extra into tv_time. initData draws the goal
 * (planWalk_QTY, default 7000) with 0 steps. If the device has a step counter or step detector, it
 * also binds to and starts StepService. Once connected, the activity draws the current count and
 * registers a callback for later counts. onDestroy unregisters the receiver and unbinds only if
 * binding succeeded.
 */
package com.obvilix.ctmy.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.service.StepService;
import com.obvilix.ctmy.service.TimeService;
import com.obvilix.ctmy.step.UpdateUiCallBack;
import com.obvilix.ctmy.utils.SharedPreferencesUtils;
import com.obvilix.ctmy.view.StepArcView;

import java.text.DecimalFormat;

/**
 * 显示计步的activity
 *
 */
public class StepActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView tv_data, tv_set, tv_isSupport;
    private SharedPreferencesUtils sp;
    private StepArcView cc;
    public TextView tv_time, tv_dk, tv_km;//时间，卡路里，公里
    private ImageView iv_left;

    // 服务是否已绑定
    private boolean isBind = false;
    /**
     * Kept as a field so that onDestroy can unregister the same receiver instance.
     */
    private UITimeReceiver myIntentReceiver;
    // 自定义的动态广播地址
    public static String TIME_CHANGED_ACTION = "com.obvilix.ctmy.service.dynamicui.action.TIME_CHANGED_ACTION";

    private void assignViews() {
        tv_data = (TextView) findViewById(R.id.tv_data);
        cc = (StepArcView) findViewById(R.id.cc);
        tv_set = (TextView) findViewById(R.id.tv_set);
        tv_isSupport = (TextView) findViewById(R.id.tv_isSupport);
        tv_dk = (TextView) findViewById(R.id.tv_dk);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_km = (TextView) findViewById(R.id.tv_km);
        iv_left = (ImageView) findViewById(R.id.iv_left);

        // 注册计时器服务接收
        registerBroadcastReceiver();
        Intent timeService = new Intent(this, TimeService.class);
        startService(timeService);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        assignViews();
        initData();

        addListener();
    }

    private void addListener() {
        tv_set.setOnClickListener(this);

        tv_data.setOnClickListener(this);
        iv_left.setOnClickListener(this);
    }

    /**
     * 初始化信息
     */
    private void initData() {
        sp = new SharedPreferencesUtils(this);

        // getParam returns Object and is cast to String; "7000" applies only when no goal was
        // saved, and a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        String planWalk_QTY = (String) sp.getParam("planWalk_QTY", "7000");
        // Draws the goal with a current count of 0 until the service reports the real count.
        cc.setCurrentCount(Integer.parseInt(planWalk_QTY), 0);
        tv_isSupport.setText("计步中...");// 设置textview 为计步中


        if (isSupportStepCountSensor(this)) {
            setupService();
        } else {
            tv_isSupport.setText("此设备不支持计歩服务！");
            showToastShort("此设备不支持计歩服务！");
        }
    }

    /**
     * 判断设备是否支持计步
     *
     * @param context
     * @return true 支持 反之不支持
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isSupportStepCountSensor(Context context) {
        // Either sensor type is enough; TargetApi marks the use of the TYPE_STEP_COUNTER and
        // TYPE_STEP_DETECTOR constants from API 19.
        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // 获取传感器类型来监听手机是否支持计步功能
        Sensor countSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (countSensor != null || detectorSensor != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开启服务
     */
    private void setupService() {
        Intent intent = new Intent(this, StepService.class);
        // isBind keeps bindService's result so onDestroy unbinds only a successful binding;
        // startService also runs the service as started, so it keeps going after this activity
        // unbinds.
        isBind = this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    /**
     * 创建服务连接的匿名内部类
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 取到服务对象
            StepService stepService = ((StepService.StepBinder) service).getService();
            // 判断用户有没有设置计步目标，没有就显示0000/7000，有就显示0000/用户设置数
            String planWalk_QTY = (String) sp.getParam("planWalk_QTY", "7000");
            cc.setCurrentCount(Integer.parseInt(planWalk_QTY),
                    stepService.getStepCount());

            // 根据当前歩数计算公里数和卡路里
            double km = (stepService.getStepCount() * 0.7) / 1000;
            double dk = stepService.getStepCount() * 0.04;
            // The pattern always shows two decimals and at least one integer digit (0 steps gives
            // "0.00"); the callback below captures and reuses this instance.
            DecimalFormat df = new DecimalFormat("###0.00");
            tv_km.setText(df.format(km));
            tv_dk.setText(df.format(dk));
            // 设置步数监听回调
            stepService.registerCallback(new UpdateUiCallBack() {
                @Override
                public void updateUi(int stepCount) {
                    // 判断用户有没有设置计步目标，没有就显示0000/7000，有就显示0000/用户设置数
                    String planWalk_QTY = (String) sp.getParam(
                            "planWalk_QTY", "7000");
                    cc.setCurrentCount(Integer.parseInt(planWalk_QTY),
                            stepCount);

                    // 根据当前歩数计算公里数和卡路里
                    double km = (stepCount * 0.7) / 1000;
                    double dk = stepCount * 0.04;

                    tv_km.setText(df.format(km));
                    tv_dk.setText(df.format(dk));
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_set://设置
                startActivity(new Intent(StepActivity.this,
                        StepSetPlanActivity.class));
                break;
            case R.id.tv_data://数据
                startActivity(new Intent(StepActivity.this,
                        StepHistoryActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * 广播接收器
     *
     */
    public class UITimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 更新Activity上的时间显示
            if (TIME_CHANGED_ACTION.equals(action)) {
                String strtime = intent.getExtras().getString("time");
                tv_time.setText(strtime);
            }
        }
    }

    /**
     * 注册广播接收器
     *
     */
    private void registerBroadcastReceiver() {
        myIntentReceiver = new UITimeReceiver();
        IntentFilter mFilter = new IntentFilter(TIME_CHANGED_ACTION);
        // From Android 14 a receiver of the app's own broadcasts must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(myIntentReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myIntentReceiver, mFilter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered unconditionally because assignViews, called from onCreate, always registers
        // it.
        unregisterReceiver(myIntentReceiver);
        if (isBind) {
            this.unbindService(conn);
        }
    }

}
