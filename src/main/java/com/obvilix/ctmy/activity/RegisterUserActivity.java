/*
 * Serves both new-user registration and password reset, chosen by the boolean "Forget" intent
 * extra, which sets the title and is sent to the server as the text "true" or "false". The code
 * button checks the phone, posts it on a background ReplyRunnable with CtHttpHelper.SendMessage
 * and starts a 60-second countdown on the button. The submit button checks every field, then posts
 * phone, code, password, Contant.IMEI and Forget with CtHttpHelper.Register. Each runnable is
 * given its own Handler, which treats message what 0 as success and -1 as failure, with optional
 * text in obj.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterUserActivity extends BaseActivity{
	EditText et_phone;//手机号
	EditText et_setyanzhengma;//验证码
	EditText et_password;//新密码
	EditText et_passwords;//确认密码
	Button bt_getyanzhengma;//获取验证码
	TextView tv_login;//提交
	HandyView handyView;
	CheckBox cb_xy;//协议
	String type;
	/**
	 * Defaults to false when the extra is absent, which selects registration.
	 */
	Boolean Forget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepw);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_setyanzhengma = (EditText) findViewById(R.id.et_setyanzhengma);
		et_password = (EditText) findViewById(R.id.et_password);
		et_passwords = (EditText) findViewById(R.id.et_passwords);
		bt_getyanzhengma = (Button) findViewById(R.id.bt_getyanzhengma);
		tv_login = (TextView) findViewById(R.id.tv_login);
		cb_xy = (CheckBox) findViewById(R.id.cb_xy);
		// Starts checked, so the agreement check below passes unless the user unchecks it.
		cb_xy.setChecked(true);
		Forget = getIntent().getBooleanExtra("Forget", false);
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		if(Forget){
			handyView.setMiddleViewText("忘记密码");
		}else{
			handyView.setMiddleViewText("用户注册");
		}
		handyView.setRightViewMarginRight(20);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		bt_getyanzhengma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(et_phone.getText().toString().trim())){
					showToastShort("手机号不能为空");
				}else{
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("Phone",et_phone.getText().toString().trim()));
					// The Handler fields are created with the activity on the main thread, so
					// replies from this worker thread are handled on the UI thread.
					ReplyRunnable runnable= new ReplyRunnable(handlergetcode, RegisterUserActivity.this, list,CtHttpHelper.SendMessage);
					new Thread(runnable).start();
					// Runs 60000 ms with 1000 ms ticks; millisUntilFinished/1000 truncates, so the
					// label counts down from about 60 seconds. The timer starts whatever the
					// request's outcome.
					CountDownTimer timer = new CountDownTimer(60000,1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							bt_getyanzhengma.setClickable(false);
							bt_getyanzhengma.setText(millisUntilFinished/1000+"秒后重新发送");
							bt_getyanzhengma.setBackgroundColor(getResources().getColor(R.color.grays));
						}
						@Override
						public void onFinish() {
							bt_getyanzhengma.setClickable(true);
							bt_getyanzhengma.setText("重新发送");
							bt_getyanzhengma.setBackgroundColor(getResources().getColor(R.color.blue));
						}
					};
					timer.start();
					
				}
			}
		});
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(et_phone.getText().toString().trim())){
					showToastShort("手机号不能为空");
				}else if(StringUtils.isEmpty(et_setyanzhengma.getText().toString().trim())){
					showToastShort("验证码不能为空");
				}else if(StringUtils.isEmpty(et_password.getText().toString().trim())){
					showToastShort("密码不能为空");
				}else if(!et_password.getText().toString().trim().equals(et_passwords.getText().toString().trim())){
					showToastShort("密码不一致");
				}else if(!cb_xy.isChecked()){
					showToastShort("请勾选用户注册协议");
				}else{
					List<NameValuePair> list  = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("Phone", et_phone.getText().toString().trim()));
					list.add(new BasicNameValuePair("RandID", et_setyanzhengma.getText().toString().trim()));
					list.add(new BasicNameValuePair("Password", et_password.getText().toString().trim()));
					list.add(new BasicNameValuePair("Imei", Contant.IMEI));
					list.add(new BasicNameValuePair("Forget", Forget+""));
					ReplyRunnable runnable= new ReplyRunnable(handlercode, RegisterUserActivity.this, list,CtHttpHelper.Register);
					new Thread(runnable).start();
					// The progress indicator shown here is hidden by handlercode when the reply
					// arrives.
					showProgress();
				}
			}
		});
	}
	

	private Handler handlergetcode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0:// 获取验证码成功
				showToastShort("验证码已发送");
				break;
			case -1:
				// A null or empty obj falls back to a generic failure message; otherwise the
				// server text is shown.
				if (null == msg.obj || "".equals(msg.obj)) {
					showToastShort("验证码发送失败");
					return;
				}
				showToastShort(msg.obj.toString());
				break;
			}
		};
	};
	private Handler handlercode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0:// 注册成功
				// Success closes the screen without setting a result for the caller.
				finish();
				break;
			case -1:
				// Any non-empty obj is shown as given; otherwise a generic registration-failed
				// message appears.
				if (null != msg.obj&&!"".equals(msg.obj)) {
					showToastShort(msg.obj.toString());
				}else{
					showToastShort("注册失败");
				}
				break;
			}
		};
	};

}
