/*
 * Signs a user in. The login button checks that phone and password are filled, then runs an
 * IntelligentRunnable on a new thread with the trimmed phone, password and device IMEI while a
 * progress indicator shows. Results come back to the handler on the main thread: what -1 shows an
 * error toast, and what 0 with a JSONObject copies the profile into the "userinfo" preferences,
 * sets isLogin, registers the user ID as the push alias and closes the screen. MainActivity reads
 * that isLogin flag to decide whether the user tab may open.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TagAliasCallback {
	EditText et_phone, et_password;
	TextView tv_login, tv_newuser, tv_forgetpassword;
	HandyView handyView;
	long firstTime = 0;
	IntelligentRunnable runnable;

	/**
	 * Runs on the main thread. The progress indicator is hidden first for every message, so a
	 * result of either kind ends the wait started by the login click.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			// Login failure; a null or empty message text falls back to a generic error toast.
			case -1: {
				if (msg.obj == null || "".equals(msg.obj)) {
					showToastShort("登录错误");
				} else {
					showToastShort(msg.obj.toString());
				}

				break;

			}
			// Login success; msg.obj must be a JSONObject here, since it is cast without a check.
			case 0: {
				if ("" != msg.obj && null != msg.obj) {
					JSONObject json = (JSONObject) msg.obj;
					SharedPreferences share = getSharedPreferences("userinfo",
							MODE_PRIVATE);
					Editor editor = share.edit();
					// isLogin is written with the profile in one commit, so readers of "userinfo"
					// see the flag together with the user fields. Missing JSON keys are stored as
					// the optInt/optString defaults, 0 or "".
					editor.putBoolean("isLogin", true);
					// 获取用户信息
					editor.putInt("UserID", json.optInt("UserID"));
					editor.putString("UserName", json.optString("UserName"));
					editor.putString("UserPhone", json.optString("UserPhone"));
					editor.putString("UserNo", json.optString("UserNo"));
					editor.putString("Logo", json.optString("Logo"));
					editor.putString("NickName", json.optString("NickName"));
					editor.putInt("Sex", json.optInt("Sex"));
					editor.putString("IsDefault", json.optString("IsDefault"));
					editor.putString("Address", json.optString("Address"));
					editor.putString("Age", json.optString("Age"));
					editor.putString("Description",
							json.optString("Description"));
					editor.commit();
					// The UserID is also the push alias, e.g. ID 42 becomes alias "42", and JPush
					// reports the outcome through gotResult.
					setTag(json.optInt("UserID") + "");
					showToastShort("登录成功");
					// Returns to the screen that opened login, such as MainActivity, whose
					// onRestart rereads isLogin.
					finish();
				}

				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_newuser = (TextView) findViewById(R.id.tv_newuser);
		tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText("登  录");
		handyView.setRightViewMarginRight(20);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both fields are checked after trimming, so input of only spaces counts as empty;
				// the password sent is trimmed too.
				if (StringUtils.isEmpty(et_phone.getText().toString().trim())) {
					showToastShort("手机号不能为空");
				} else if (StringUtils.isEmpty(et_password.getText().toString()
						.trim())) {
					showToastShort("密码不能为空");
				} else {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("Phone", et_phone.getText()
							.toString().trim()));
					list.add(new BasicNameValuePair("Password", et_password
							.getText().toString().trim()));
					list.add(new BasicNameValuePair("Imei", Contant.IMEI));
					// A new runnable and thread are created on each tap, each given this
					// activity's handler for its result.
					runnable = new IntelligentRunnable(handler,
							LoginActivity.this, list, CtHttpHelper.Login);
					new Thread(runnable).start();
					showProgress();
				}
			}
		});
		tv_newuser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registration and password recovery share RegisterUserActivity; the "Forget"
				// extra picks the mode, false here and true for the forgotten-password link.
				Intent r = new Intent(LoginActivity.this,
						RegisterUserActivity.class);
				r.putExtra("Forget", false);
				startActivity(r);
			}
		});
		tv_forgetpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent r = new Intent(LoginActivity.this,
						RegisterUserActivity.class);
				r.putExtra("Forget", true);
				startActivity(r);
			}
		});

	}

	/**
	 * An empty alias shows a toast and skips the JPush call.
	 */
	private void setTag(String UserId) {
		String Alias = UserId;
		if (TextUtils.isEmpty(Alias)) {
			Toast.makeText(this, "设置Alias失败", Toast.LENGTH_SHORT).show();
			return;
		}
		JPushInterface.setAlias(getApplicationContext(), Alias, this);
	}

	/**
	 * Counts failed alias registrations reported to gotResult, starting at 0 for each activity
	 * instance.
	 */
	int count = 0;

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		System.out.println("进来了gotresult");
		String logs;
		switch (code) {
		case 0:
			logs = "Set tag and alias success" + ", alias = "
					+ alias + "; tags = " + tags;
			System.out.println(logs);

			break;

		default:
			logs = "Failed with errorCode = " + code + " alias = " + alias
					+ "; tags = " + tags;
			System.out.println(logs);
			count += 1;
			break;

		}

	}

}
