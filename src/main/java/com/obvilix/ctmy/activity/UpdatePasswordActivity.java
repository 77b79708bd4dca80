/*
 * Form for changing the password. Tapping tv_login checks that both trimmed fields are non-empty,
 * then builds UserID, Old and New pairs. It posts them through a ReplyRunnable for
 * CtHttpHelper.EditPassword on a new thread, which reports back to handler. The handler hides the
 * progress, then either toasts success and closes (what 0) or toasts the returned message, falling
 * back to a generic failure text (what -1).
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdatePasswordActivity extends BaseActivity {
	EditText  et_pw, et_pws;
	HandyView handyView;
	TextView tv_login;
	 /**
	  * Built on the main thread at field initialisation, so its toasts and finish() run on the UI
	  * thread.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgress();
				switch (msg.what) {
				case -1:
					// A null or empty obj falls back to the generic failure text; anything else is
					// shown via toString.
					if(msg.obj==null || "".equals(msg.obj)) {
						showToastShort("修改失败");
						}else {
							showToastShort(msg.obj.toString());
						}
					break;
				case 0:
							showToastShort("修改成功");
							finish();
					break;
				default:
					break;
				}
			}
	 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepw);

		et_pw=(EditText) findViewById(R.id.et_pw);
		et_pws=(EditText) findViewById(R.id.et_pws);
		tv_login=(TextView) findViewById(R.id.tv_login);
		handyView=(HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText("修改密码");
		handyView.setRightViewMarginRight(20);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();	
			}
		});
		tv_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Values are trimmed both for these checks and for the values sent, so surrounding
				// spaces are never submitted.
				if(StringUtils.isEmpty(et_pw.getText().toString().trim()) ) {
					showToastShort("旧密码不能为空");
				}else if(StringUtils.isEmpty(et_pws.getText().toString().trim()) ) {
					showToastShort("新密码不能为空");
				}
				else {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					// The user ID defaults to 0 when "userinfo" has none and is sent as its
					// decimal string.
					list.add(new BasicNameValuePair("UserID", getSharedPreferences("userinfo", MODE_PRIVATE)
							.getInt("UserID", 0)+""));
					list.add(new BasicNameValuePair("Old", et_pw
							.getText().toString().trim()));
					list.add(new BasicNameValuePair("New", et_pws
							.getText().toString().trim()));
				   ReplyRunnable runnable = new ReplyRunnable(handler,UpdatePasswordActivity.this, list, CtHttpHelper.EditPassword);
						new Thread(runnable).start();
				}
			}
		});
	}

}
