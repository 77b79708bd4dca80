/*
 * Composes a new health circle post. The header's right button checks the trimmed title and
 * content. It then posts them at once when the Intent carries a circle type "cId", or hands them
 * to HealthyCircleTypeActivity to pick a type. sendhandler gets the post result on the main
 * thread. A type-picker result with the expected codes closes this screen too.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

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

public class HealthyCirclePostActivity extends BaseActivity {
	HandyView handyView;
	EditText et_title,et_conent;
	int id;
	SharedPreferences sp;
	/**
	 * 调用发表帖子接口返回值处理
	 */
	private Handler sendhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			// what 0 reports success and closes the editor, and -1 reports failure but keeps the
			// editor open so the text can be sent again. Other codes are ignored. A non-null obj
			// is shown in place of the default message.
			switch (msg.what) {

			case 0:
				if (msg.obj == null) {
					showToastShort("发送成功");
				} else {
					showToastShort(msg.obj.toString());
				}
				finish();
				break;

			case -1:
				
				if (msg.obj == null) {
					showToastShort("发送错误");
				} else {
					showToastShort(msg.obj.toString());
				}
				break;

			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post);
		et_title=(EditText) findViewById(R.id.et_title);
		et_conent=(EditText) findViewById(R.id.et_conent);
		initHandyView("发表帖子");
	}
	
	public void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		
		handyView.setRightViewText("发布");
		handyView.setRightViewMarginRight(20);
		handyView.setRightViewTextSize(40.0F);
		handyView.setRightViewTextColor(getResources().getColor(R.color.white));
		handyView.setRightViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = et_title.getText().toString().trim();
				String conent = et_conent.getText().toString().trim();
				// Checks run title first, then content, so only the first missing field is
				// reported.
				if(StringUtils.isEmpty(title)){
					showToastShort("标题不能为空");
				}else if(StringUtils.isEmpty(conent)){
					showToastShort("内容不能为空");
				}else if(!StringUtils.isEmpty(getIntent().getStringExtra("cId"))){
					// Defaults to 0 when no user id is stored.
					int UserId = getSharedPreferences("userinfo",0).getInt("UserID",0);
					List<NameValuePair> postdata = new ArrayList<NameValuePair>();
					postdata.add(new BasicNameValuePair("CircleTypeID", getIntent().getStringExtra("cId")));
					postdata.add(new BasicNameValuePair("UserID", UserId + ""));
					postdata.add(new BasicNameValuePair("Contents", conent));
					postdata.add(new BasicNameValuePair("Title", title));
					// CircleID is always sent as the fixed value "0" here.
					postdata.add(new BasicNameValuePair("CircleID", "0"));

					ReplyRunnable thread = new ReplyRunnable(sendhandler, HealthyCirclePostActivity.this, postdata, CtHttpHelper.AddCircle);
					new Thread(thread).start();
				}else{
					// Without a circle type the text is passed on. The picker's answer is handled
					// in onActivityResult against Contant.ResultCode.
					Intent intent=new Intent(HealthyCirclePostActivity.this,HealthyCircleTypeActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("conent", conent);
					startActivityForResult(intent, Contant.RequestCode);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other pair of codes leaves the draft open for editing.
		if (requestCode == Contant.RequestCode && resultCode == Contant.ResultCode){
			finish();
		}
	}
}
