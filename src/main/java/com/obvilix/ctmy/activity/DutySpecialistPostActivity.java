/*
 * Lets a user write a question of up to 100 characters for a doctor and attach up to three files,
 * then submits everything in one upload. list_img backs the attachment grid: each entry is a map
 * whose "flag" marks a real attachment (true) or the add placeholder (false), and whose "logo"
 * holds the file path. Tapping the placeholder opens SelectPicPopupWindow, whose buttons come back
 * to onClick to start the camera, the gallery or FileManagerActivity. onActivityResult then
 * inserts the returned path before the placeholder. The submit button in the title bar collects
 * flagged entries with getAttachParams and sends them through FileRunnable, and mhandler reports
 * the outcome.
 */
package com.obvilix.ctmy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.adapter.AddImgAdapter;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.FileRunnable;
import com.obvilix.ctmy.utils.FileUtils;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;
import com.obvilix.ctmy.view.SelectPicPopupWindow;
import com.calbedor.tools.ImageUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 说明：提问
 */
public class DutySpecialistPostActivity extends BaseActivity implements OnClickListener {


	EditText et_wen;
	GridView gv_file;
	String UserId,DoctorID,Date;
	/**
	 * Example states: [placeholder] → [a, placeholder] → [a, b, placeholder] → [a, b, c]. The
	 * third attachment overwrites the placeholder, so the list never holds more than three
	 * entries.
	 */
	public List<Map<String, Object>> list_img = new ArrayList<Map<String, Object>>();
	public AddImgAdapter addImgAdapter;
	HandyView handyView;
	public SelectPicPopupWindow menuWindow;
	/**
	 * Path that the camera is told to write to. It is read back when the Take_Photo result
	 * arrives, because that result itself carries no path.
	 */
	public String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dutyspecialistpost);
		et_wen=(EditText)findViewById(R.id.et_wen);
		gv_file = (GridView) findViewById(R.id.gv_file);
		UserId=getIntent().getStringExtra("UserId");
		DoctorID=getIntent().getStringExtra("DoctorID");
		Date=getIntent().getStringExtra("Date");
		// The restore happens before any activity result is delivered, so the Take_Photo branch
		// sees the path chosen before the instance was recreated.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		initHandyView("在线问诊");
        // Starts with a single placeholder entry: flag false and an empty logo.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("flag", false);
		map.put("logo", "");
        list_img.add(map);
		// This activity is passed as the popup's click listener, so the popup buttons are handled
		// by onClick below.
		menuWindow = new SelectPicPopupWindow(DutySpecialistPostActivity.this,this);
		addImgAdapter = new AddImgAdapter(list_img, this);
		gv_file.setAdapter(addImgAdapter);
		gv_file.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				boolean isImg = (Boolean) list_img.get(position).get("flag");
				// A placeholder opens the source menu; a real attachment opens a preview, whose
				// result is handled under RequestCode_Delete.
				if (!isImg) {
					menuWindow.showAtLocation(
							findViewById(R.id.gv_file),
							Gravity.NO_GRAVITY, 0, 0);
				}
				else {// 预览图片
					Intent intent = new Intent();
					intent.setClass(DutySpecialistPostActivity.this,
							PreviewImageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("logo", list_img.get(position).get("logo").toString());
					intent.putExtra("flag",
							(boolean) list_img.get(position).get("flag"));
					startActivityForResult(intent, Contant.RequestCode_Delete);
				}
			}
		});
		gv_file.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Only entries whose path FileUtils accepts as an attachment get the delete menu.
				// Returning false for the placeholder leaves the long press unconsumed.
				if (FileUtils.isAttachment(list_img.get(position).get("logo")
						.toString())) {
					CharSequence[] items = { "删除", "取消" };
					final int i = position;
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							DutySpecialistPostActivity.this);
					dialog.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {
							switch (which) {
							case 0:
								// A lone entry is turned back into a placeholder instead of being
								// removed, so the grid is never empty. When the list is full with
								// three attachments, the removed item is replaced by a fresh
								// placeholder at the end. Example: [a, b, c] delete b → [a, c,
								// placeholder].
								if (list_img.size() == 1) {
									list_img.get(0).put("flag", false);
								} else if (list_img.size() == 3
										&& (boolean) list_img.get(2).get("flag")) {
									list_img.remove(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("flag", false);
									map.put("logo", "");
									list_img.add(map);
								} else {
									list_img.remove(i);
								}
								addImgAdapter.notifyDataSetChanged();
								break;
							case 1:
								break;
							}
						}
					});
					dialog.show();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * @param name 标题
	 */
	private void initHandyView(String name) {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText(name);
		handyView.setRightViewText("提交");
		handyView.setRightViewTextSize(42f);
		handyView.setRightViewMarginRight(30);
		handyView.setRightViewTextColor(getResources().getColor(R.color.white));
		handyView.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		handyView.setRightViewOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				// Attachments are collected before validation; they are only used if both text
				// checks pass.
				Map<String, File> file = getAttachParams(list_img);
				if (StringUtils.isEmpty(et_wen.getText().toString().trim())) {
					showToastShort("请输入提问内容");
				}else if (et_wen.getText().toString().trim().length()>100) {
					showToastShort("提问字数不可超过100字");
				}
				else {

					Map<String, String> params = new HashMap<String, String>();
					params.put("UserId", UserId);
					params.put("DoctorID", DoctorID);
					params.put("Date", Date);
					params.put("Type", "1");
					params.put("Contents", et_wen.getText().toString().trim());
					// Each submit tap generates a new random QuestionIdentity, so pressing submit
					// twice sends two distinct identities.
					params.put("QuestionIdentity", UUID.randomUUID().toString());

					FileRunnable myrunnable = new FileRunnable(
							mhandler, DutySpecialistPostActivity.this, params, file, CtHttpHelper.Interrogation);
					new Thread(myrunnable).start();
					showProgress();
				}
			}

		});
	}
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);	
			hideProgress();
			switch (msg.what) {
			case 0:
				showToastShort("提问成功");
				finish();
				break;
			case -1:
				// On -1, obj is shown as the message when present; otherwise a generic failure
				// text is used.
				if (msg.obj == null) {
					showToastShort("提问失败");
				}else {					
					showToastShort(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	//点击事件调用
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_alert_dialog_take_photo:
				menuWindow.dismiss();
				// The directory is created under SDCARD on demand so that the camera has somewhere
				// to write the file.
				File dirfile = new File(SDCARD + "/tymx/pic/");
				if (!dirfile.exists()) {
					dirfile.mkdirs();
				}
				// The name uses the current time in milliseconds, so each capture gets a separate
				// .jpg path.
				imagePath = SDCARD
						+ "/tymx/pic/" + System.currentTimeMillis() + ".jpg";
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera save the full image to imagePath instead of
				// returning it in the result Intent.
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(imagePath)));
				startActivityForResult(captureIntent, Contant.RequestCode_Take_Photo);
				break;
			case R.id.btn_alert_dialog_pick_photo:
				menuWindow.dismiss();
				Intent picIntent = new Intent(Intent.ACTION_PICK);
				// 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
				picIntent.setType("image/*");
				picIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picIntent, Contant.RequestCode_Pick_Photo);
				break;
			case R.id.btn_alert_dialog_pick_file:
				menuWindow.dismiss();
				// 开启文件管理器
				Intent fileIntent = new Intent(Intent.ACTION_PICK);
				// The explicit class sends this to the app's own file manager, which reports the
				// chosen path in the "logo" extra with Contant.ResultCode.
				fileIntent.setClass(DutySpecialistPostActivity.this, FileManagerActivity.class);
				startActivityForResult(fileIntent, Contant.RequestCode_Pick_File);
				break;
			default:
				break;
			}

		}

		/**
		 * The camera may outlive this screen's instance, so the path it writes to is kept with the
		 * state.
		 */
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("imagePath", imagePath);
		}

		/**
		 * Maps each flagged entry's index as a string ("0", "1", "2") to a File made from its logo
		 * path; placeholders are skipped, and an empty list yields an empty map.
		 */
		private Map<String, File> getAttachParams(
				List<Map<String, Object>> list_file) {
			Map<String, File> file = new HashMap<String, File>();
			for (int i = 0; i < list_file.size(); i++) {
				// 收集要上传到服务器的附件
				if ((boolean) list_file.get(i).get("flag")) {
					file.put(i + "", new File(list_img.get(i).get("logo")
							.toString()));
				}
			}
			return file;
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case Contant.RequestCode_Pick_Photo:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					// The content URI is resolved to a filesystem path through the MediaStore DATA
					// column. startManagingCursor ties the cursor's lifetime to this activity.
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					startManagingCursor(cursor);
					cursor.moveToFirst();
					// The picked media item's file path.
					String strpath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					ImageUtility.getBitmapFromPath(strpath, 140, 140);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("flag", true);
					map.put("logo", strpath);
					// With three entries the last one is the placeholder, so it is overwritten.
					// Otherwise the new entry goes just before the placeholder: [a, placeholder]
					// add b → [a, b, placeholder].
					if (list_img.size() == 3) {
						list_img.set(2, map);
					} else {
						list_img.add(list_img.size() - 1, map);
					}
					addImgAdapter.notifyDataSetChanged();
				}
				break;
			case Contant.RequestCode_Take_Photo:
				if (resultCode == RESULT_OK) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("flag", true);
					map.put("logo", imagePath);
					if (list_img.size() == 3) {
						list_img.set(2, map);
					} else {
						list_img.add(list_img.size() - 1, map);
					}
					addImgAdapter.notifyDataSetChanged();
				}
				break;
			case Contant.RequestCode_Delete:
				if (resultCode == Contant.ResultCode) {
					// The preview reports flag false to mean delete; the default of true keeps the
					// entry if the extra is missing.
					boolean flag = data.getBooleanExtra("flag", true);
					if (!flag) {
						int position = data.getIntExtra("position", 0);
						// Same removal rules as the long-press delete, using the position the
						// preview returned.
						if (list_img.size() == 1) {
							list_img.get(0).put("flag", false);
						} else if (list_img.size() == 3 && (boolean) list_img.get(2).get("flag")) {
							list_img.remove(position);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("flag", false);
							map.put("logo", "");
							list_img.add(map);
						} else {
							list_img.remove(position);
						}
					}
					addImgAdapter.notifyDataSetChanged();
				}
				break;
			case Contant.RequestCode_Pick_File:
				if (resultCode == Contant.ResultCode) {
					String logo = data.getStringExtra("logo");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("flag", true);
					map.put("logo", logo);
					if (list_img.size() == 3) {
						list_img.set(2, map);
					} else {
						list_img.add(list_img.size() - 1, map);
					}
					addImgAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}
}
