/*
 * Settings screen. onCreate shows the app's version name, reads the UserId extra, titles the
 * header and sends taps on the four rows and the logout text to onClick. onClick dispatches by
 * view id: change password opens UpdatePasswordActivity, while feedback and about open
 * PushMessageActivity with a url and a title. The update row runs VersionUpdate, and logout opens
 * a confirm dialog. VersionUpdate shows progressDialog and starts CheckVersionRunnbale on a new
 * thread. That runnable reports back through mListHandler, which dismisses the dialog and either
 * starts UpdateManager or says the app is current.
 */
package com.obvilix.ctmy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CheckVersionRunnbale;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.utils.UpdateManager;
import com.obvilix.ctmy.view.HandyView;
import com.calbedor.tools.android.CommonHelper;

import java.util.Map;

public class SetActivity extends BaseActivity implements View.OnClickListener {
String UserId;
	HandyView handyView;
	CheckVersionRunnbale check;
	LinearLayout ly_help,ly_update,ly_updatepw,ly_aboutwe;
	TextView tv_tui,tv_num;
	UpdateManager mUpdateManager;
/**
 * Created at field initialisation with no Looper argument, so it is bound to the main thread and
 * its messages can touch views and dialogs.
 */
protected Handler mListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 // The dialog is dismissed before the what code is checked, so it closes for every
			 // message, and the isShowing check covers a dialog the user already cancelled with
			 // back.
			 if (progressDialog != null && progressDialog.isShowing()) {
				 progressDialog.dismiss();
			 }
			if (msg.what == 1) {
				// For what 1, obj must be a Map with non-null "url" and "desc" entries; a missing
				// key makes toString throw NullPointerException.
				Map<String, Object> map=(Map<String, Object>) msg.obj;
				mUpdateManager = new UpdateManager(SetActivity.this,map.get("url").toString(),map.get("desc").toString());
				mUpdateManager.checkUpdateInfo();
				
			}else if(msg.what == -1){
				showToastShort("当前已经是最新版本！");
			}
		}
	};
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_set);
		ly_updatepw=(LinearLayout) findViewById(R.id.ly_updatepw);
		ly_help=(LinearLayout) findViewById(R.id.ly_help);
		ly_update=(LinearLayout) findViewById(R.id.ly_update);
		ly_aboutwe=(LinearLayout) findViewById(R.id.ly_aboutwe);
		tv_tui=(TextView) findViewById(R.id.tv_tui);
		tv_num=(TextView) findViewById(R.id.tv_num);
		// Shows versionName from the package info, wrapped in parentheses.
		tv_num.setText("("+ CommonHelper.getPackageInfo(this).versionName+")");
		UserId=getIntent().getStringExtra("UserId");
		initHandyView("设置");
		setOnClicks(ly_updatepw, ly_help,ly_update,ly_aboutwe,tv_tui);
	}
    private void setOnClicks(View... views) {
        for (View mview : views) {
            mview.setOnClickListener(this);
        }
    };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tui://退出登录
			showNoticeDialog();
			break;
		case R.id.ly_updatepw://修改密码
			Intent intent=new Intent(SetActivity.this,UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.ly_help://问题反馈
			Intent wen=new Intent(SetActivity.this,PushMessageActivity.class);
			// The user ID comes from the "userinfo" preferences and defaults to 0 when it is
			// absent, for example after logout has cleared them; it is appended as the ID query
			// parameter.
			wen.putExtra("url", CtHttpHelper.APIHEAD + "PersonalCenter/help_feedback?ID="+getSharedPreferences("userinfo", MODE_PRIVATE).getInt("UserID", 0));
			wen.putExtra("title", "问题反馈");
			startActivity(wen);
			break;
		case R.id.ly_update://版本更新  
			VersionUpdate();
			break;
		case R.id.ly_aboutwe://关于我们
			Intent we=new Intent(SetActivity.this,PushMessageActivity.class);
			we.putExtra("url", CtHttpHelper.APIHEAD + "userManage/about_us");
			we.putExtra("title", "关于我们");
			startActivity(we);
			break;
		default:
			break;
		}
	}

	private void showNoticeDialog() {
        // show() comes before getWindow().setContentView so that the custom layout replaces the
        // content the AlertDialog installs when it is first shown.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.my_dialog_layout);
        
        ImageView iv_img=(ImageView) window.findViewById(R.id.iv_img);
       
        TextView desc=(TextView)window.findViewById(R.id.contentTextView);
        TextView content=(TextView)window.findViewById(R.id.TextView);
        
        iv_img.setVisibility(View.GONE);
        content.setText("您确认要退出登录么？退出后需重新登录。");
         desc.setText("退出登录");
        // The title view is made multi-line and scrollable so long text stays readable inside the
        // fixed dialog layout.
        desc.setSingleLine(false);
        desc.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button ok = (Button) window.findViewById(R.id.submitBtn);
        ok.setText("确认");
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	// clear() removes every key in "userinfo", including the UserID that the feedback
            	// URL and the password change read; commit() writes synchronously before the
            	// screen closes.
            	SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
    			sp.edit().clear().commit();
    			finish();	
                dlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.cancleBtn);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }
	
	private void VersionUpdate() {
		String versionCode = String.valueOf(CommonHelper.getPackageInfo(this).versionCode);
			progressDialog = new ProgressDialog(SetActivity.this);
			progressDialog.setIndeterminate(false);
			// The dialog is cancelable, so back can close it while the check thread keeps running;
			// mListHandler still handles the reply afterwards.
			progressDialog.setCancelable(true);
			progressDialog.show();
			
			// The loading layout replaces the dialog's default content, and must be set after
			// show() so that textView1 can be found in it.
			progressDialog.setContentView(R.layout.loadingbar_p);
			TextView textView1 = ((TextView) progressDialog.findViewById(R.id.textView1));
			textView1.setText("版本检测中，请稍后...");
			// The previous runnable is told to stop before the field is overwritten, because after
			// reassignment it could no longer be reached.
			if (check != null) {
				check.stop();
			}
			// Passes the handler for the reply, plus a device id from CommonHelper, the current
			// versionCode as a string and the package name.
			check = new CheckVersionRunnbale(mListHandler,SetActivity.this, CommonHelper.getMidNotSecret(this),versionCode, String.valueOf(CommonHelper.getPackageInfo(this).packageName));
			new Thread(check).start();
	}
	/**
	 * Sets the header title, hides the down and right views, and makes the left view close this
	 * screen.
	 */
	public void initHandyView( String name) {
		handyView = (HandyView)findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewMarginLeft(20);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}

}
