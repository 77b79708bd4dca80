/*
 * Lets the user edit their nickname, description and avatar, starting from the values stored in
 * the "userinfo" preferences. Tapping the avatar opens a popup that is given this activity as its
 * click listener, so its camera and gallery buttons arrive in the same onClick; the picked image
 * then comes back through onActivityResult. There it is shown, its path is stored as "Logo", and
 * it is uploaded on a worker thread by UploadRunnable, with handler_img reporting the outcome. The
 * header's save button posts UserID, nickname and description through ReplyRunnable, and
 * handler_name writes them to preferences only after a success message.
 */
package com.obvilix.ctmy.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;
import com.obvilix.ctmy.view.SelectPicPopupWindow;
import com.calbedor.tools.ImageUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改头像账号
 *
 */
public class UpdateUserActivity extends BaseActivity implements OnClickListener {
	ImageView iv_updateuserinfo_head;
	EditText et_name, et_description;
	public SelectPicPopupWindow menuWindow;
	public String imagePath;
	SharedPreferences sp;
	HandyView handyView;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_updateuser);
		init();
		// Restores the camera target path saved in onSaveInstanceState, so a photo result that
		// arrives after the screen is recreated still finds its file.
		if (arg0 != null) {
			imagePath = arg0.getString("imagePath");
		}
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String Head = sp.getString("Logo", "");
		if (!"".equals(Head)) {
			// A Logo starting with "/" is a local file path written by onActivityResult; it is
			// decoded at 140x140 and rounded. Any other value goes to Utils.setImage instead.
			String imgs = Head.substring(0, 1);
			if ("/".equals(imgs)) {
				Bitmap b = ImageUtility.getBitmapFromPath(Head, 140, 140);
				iv_updateuserinfo_head.setImageBitmap(Utils.toRoundBitmap(b));
			} else {
				Utils.setImage(iv_updateuserinfo_head, Head);
			}

		}
		et_name.setText(sp.getString("NickName", ""));
		et_description.setText(sp.getString("Description", ""));
	}

	public void initHandyView(String left_title) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(left_title);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightExpandViewText("保存");
		handyView.setRightExpandViewTextColor(getResources().getColor(R.color.white));
		handyView.setRightExpandViewTextSize(40.0F);
		handyView.setLeftViewMarginLeft(20);

		handyView.setRightExpandViewOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is required, while the description may be empty; nothing is sent if the
				// trimmed name is empty.
				if (StringUtils.isEmpty(et_name.getText().toString().trim())) {
					showToastShort("姓名不能为空");
					return;
				}
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// UserID falls back to 0 when it was never stored and is sent as text, for example
				// "0".
				nvps.add(new BasicNameValuePair("UserID", sp.getInt("UserID", 0) + ""));
				nvps.add(new BasicNameValuePair("Description", et_description.getText().toString().trim()));
				nvps.add(new BasicNameValuePair("NickName", et_name.getText().toString().trim()));
				// The reply comes back on handler_name, which hides the progress indicator that is
				// shown right after the thread starts.
				ReplyRunnable replyRunnable = new ReplyRunnable(handler_name, UpdateUserActivity.this, nvps,
						CtHttpHelper.HealthyCircleEditUser);
				new Thread(replyRunnable).start();
				showProgress();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		iv_updateuserinfo_head = (ImageView) findViewById(R.id.iv_updateuserinfo_head);
		et_name = (EditText) findViewById(R.id.et_name);
		et_description = (EditText) findViewById(R.id.et_description);
		menuWindow = new SelectPicPopupWindow(UpdateUserActivity.this, this);
		setOnClicks(iv_updateuserinfo_head);
		initHandyView("账号设置");
	}

	/**
	 * 设置监听
	 */
	private void setOnClicks(View... views) {
		for (View mview : views) {
			mview.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_updateuserinfo_head:
			// The popup is anchored to the description field's window with no offset.
			menuWindow.showAtLocation(findViewById(R.id.et_description), Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.btn_alert_dialog_take_photo:// 拍照
			menuWindow.dismiss();
			File appDir = new File(SDCARD + "/tymx/pic/");
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
			// The millisecond timestamp gives each capture a new file name, so an earlier photo is
			// not overwritten.
			imagePath = SDCARD + "/tymx/pic/" + System.currentTimeMillis() + ".jpg";
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the image to this file, and the Take_Photo branch reads it back
			// from the imagePath field rather than from the returned intent.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
			startActivityForResult(intentFromCapture, Contant.RequestCode_Take_Photo);
			break;
		case R.id.btn_alert_dialog_pick_photo:// 从图片库中
			menuWindow.dismiss();
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
			intentFromGallery.setType("image/*");
			intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentFromGallery, Contant.RequestCode_Pick_Photo);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Contant.RequestCode_Pick_Photo && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			@SuppressWarnings("deprecation")
			Cursor c = cr.query(uri, null, null, null, null);
			startManagingCursor(c);
			c.moveToFirst();
			// The _data column of the first row is used as the image's file path.
			String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
			Bitmap b = ImageUtility.getBitmapFromPath(path, 140, 140);
			iv_updateuserinfo_head.setImageBitmap(Utils.toRoundBitmap(b));
			// Logo is saved before the upload finishes, so the new local image is shown next time
			// even if the upload fails.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("Logo", path);
			editor.commit();// 提交修改
			int id = sp.getInt("UserID", 0);
			// Description and NickName are passed as empty strings, so this request carries only
			// the user id and the image.
			Thread uploadThread = new Thread(new UploadRunnable(handler_img, id + "",
					path, "", ""));
			uploadThread.start();
			showProgress();
		}
		if (requestCode == Contant.RequestCode_Take_Photo && resultCode == Activity.RESULT_OK) {
			Bitmap b = ImageUtility.getBitmapFromPath(imagePath, 140, 140);
			iv_updateuserinfo_head.setImageBitmap(Utils.toRoundBitmap(b));
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("Logo", imagePath);
			editor.commit();// 提交修改
			Thread uploadThread = new Thread(new UploadRunnable(handler_img, sp.getInt("UserID", 0)
					+ "", imagePath, "", ""));
			uploadThread.start();
			showProgress();
		}
	}

	/**
	 * The camera may outlive this screen's instance, so the path it writes to is kept with the state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	/**
	 * Handles the reply to the name and description save. What 0 copies the current field values
	 * into preferences, shows the server's message and closes the screen. What -1 shows the
	 * server's message, or a fixed text when it has none.
	 */
	private Handler handler_name = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0:
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("NickName", et_name.getText().toString().trim());
				editor.putString("Description", et_description.getText().toString().trim());
				editor.commit();// 提交修改
				showToastShort(msg.obj.toString());
				finish();
				break;
			case -1:
				if (msg.obj == null) {
					showToastShort("姓名更改错误");
				} else {
					showToastShort(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only reports the avatar upload result; the locally stored Logo is left unchanged whether the
	 * upload succeeds or fails.
	 */
	private Handler handler_img = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0:
				showToastShort("头像更改成功");
				break;
			case -1:
				showToastShort("头像更改失败");
				break;
			default:
				break;
			}
		}
	};
}
