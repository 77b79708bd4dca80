/*
 * Builds the online consultation screen: the user picks a doctor, writes a question of up to 100
 * characters, sets a public toggle and two identity flags, and attaches pictures or files through
 * a grid. The grid shows list_img, whose maps hold "flag" (true for a real attachment) and "logo"
 * (its path). An entry with flag false is the add slot, and the list never grows past three
 * entries. Attachments arrive through onActivityResult from the camera, gallery, file manager or
 * preview screen. Submitting runs a FileRunnable on a new thread, and mhandler reports the outcome
 * on the main thread.
 */
package com.obvilix.ctmy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class LineDoctorPostActivity extends BaseActivity implements OnClickListener{
	GridView gv_file;public AddImgAdapter addImgAdapter;
	/**
	 * Backs addImgAdapter; after any change here the adapter must be notified, and while fewer
	 * than three entries exist the add slot stays last.
	 */
	public List<Map<String, Object>> list_img=new ArrayList<Map<String, Object>>();
	public String imagePath;
	public SelectPicPopupWindow menuWindow;
	HandyView handyView;
	LinearLayout ly_doctor, ly_healthy;
	SharedPreferences sp;
	/**
	 * When true the doctor comes from the launching intent and the doctor row gets no chooser
	 * listener.
	 */
	Boolean yyflag;
	String DoctorName, DoctorJob, DoctorID;
	TextView tv_dname, tv_djob, tv_name;
	EditText et_wen;
	ImageView iv_flag;
	SharedPreferences usersp;
	/**
	 * Sent as the "IsOpen" parameter; toggled by iv_flag and starts true.
	 */
	Boolean flag=true;
	/**
	 * xyflag and xtflag are set in the notice dialog and sent together as "Identify", e.g.
	 * "true,false".
	 */
	Boolean xyflag=false;
	Boolean xtflag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linedoctorpost);
		ly_doctor = (LinearLayout) findViewById(R.id.ly_doctor);
		ly_healthy = (LinearLayout) findViewById(R.id.ly_healthy);
		tv_dname = (TextView) findViewById(R.id.tv_dname);
		tv_djob = (TextView) findViewById(R.id.tv_djob);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_flag=(ImageView) findViewById(R.id.iv_flag);
		et_wen=(EditText) findViewById(R.id.et_wen);
		gv_file = (GridView) findViewById(R.id.gv_file);
		// Restores the camera output path so a Take_Photo result arriving after recreation still
		// adds the right file.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		initHandyView("在线问诊");
		sp = getSharedPreferences("LineDoctor", 0);
		// Wipes any doctor left from an earlier visit, so onResume falls back to DoctorID "0"
		// until one is chosen.
		sp.edit().clear().commit();
		usersp=getSharedPreferences("userinfo", 0);
		tv_name.setText(usersp.getString("UserName", ""));
		yyflag = getIntent().getBooleanExtra("yyflag", false);
		// The preset doctor is written into the same preferences that onResume reads, so the later
		// read there shows the same doctor.
		if (yyflag) {
			SharedPreferences share = getSharedPreferences("LineDoctor", 0);
			Editor editor = share.edit();
			editor.putString("DoctorID", getIntent().getStringExtra("Id"));
			editor.putString("DoctorName", getIntent().getStringExtra("name"));
			editor.putString("DoctorJob", getIntent().getStringExtra("job"));
			editor.commit();
			DoctorID=sp.getString("DoctorID", "0");
			DoctorName = sp.getString("DoctorName", "");
			DoctorJob = sp.getString("DoctorJob", "");
			tv_dname.setText(DoctorName);
			tv_djob.setText(DoctorJob);
		}
		setOnClicks();
		// Seeds the grid with its add slot; the empty logo keeps it from counting as an
		// attachment.
		Map<String, Object> map = new HashMap<>();
		map.put("flag", false);
		map.put("logo", "");
		list_img.add(map);
		menuWindow = new SelectPicPopupWindow(this, this);
		addImgAdapter=new AddImgAdapter(list_img, LineDoctorPostActivity.this);
		gv_file.setAdapter(addImgAdapter);
	}

	private void setOnClicks() {
		gv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An add slot opens the picker popup; a real attachment opens the preview, whose
				// result may ask for deletion.
				Boolean isImg=(Boolean) list_img.get(position).get("flag");
				if (!isImg) {
					menuWindow.showAtLocation(LineDoctorPostActivity.this.findViewById(R.id.gv_file), Gravity.NO_GRAVITY, 0, 0);
				}else{
					Intent intent=new Intent();
					intent.setClass(LineDoctorPostActivity.this, PreviewImageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("logo", list_img.get(position).get("logo").toString());
					intent.putExtra("flag", (Boolean)list_img.get(position).get("flag"));
					startActivityForResult(intent, Contant.RequestCode_Delete);
				}
			}
		});
		gv_file.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Delete is offered only when FileUtils.isAttachment accepts the entry's path;
				// otherwise false leaves the long press unconsumed.
				if(FileUtils.isAttachment(list_img.get(position).get("logo").toString())){
					final CharSequence[] items = { "删除", "取消" };
					AlertDialog.Builder dialog = new AlertDialog.Builder(LineDoctorPostActivity.this);
					final int i=position;
					dialog.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							switch (which) {
							case 0:
								// A lone entry becomes the add slot again by clearing its flag. A
								// full grid of three attachments, e.g. [A,B,C] with B deleted,
								// gives [A,C,add] so adding is possible again. Otherwise the add
								// slot is already last and the entry is simply removed.
								if (list_img.size() == 1) {
									list_img.get(0).put("flag", false);
								} else if (list_img.size() == 3 && (Boolean) list_img.get(2).get("flag")) {
									list_img.remove(i);
									Map<String, Object> map = new HashMap<>();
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
		
		// Only lets the user choose a doctor when none was preset by the intent.
		if (!yyflag) {
			ly_doctor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LineDoctorPostActivity.this,
							LineChoiceDoctorActivity.class);
					startActivity(intent);
				}
			});
		}
		ly_healthy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0" is the default read from the preferences when no doctor is stored.
				if("0".equals(DoctorID)){
					showToastShort("请选择问诊医生");
				}else{
					showNoticeDialog();
				}
			}
		});
		iv_flag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					flag=false;
					iv_flag.setImageDrawable(getResources().getDrawable(R.drawable.openfalse));
				}else{
					flag=true;
					iv_flag.setImageDrawable(getResources().getDrawable(R.drawable.opentrue));
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alert_dialog_take_photo:
			menuWindow.dismiss();
			File file=new File(SDCARD+"/tymx/pic/");
			if(!file.exists()){
				file.mkdirs();
			}
			// The camera writes to this timestamped path and the result intent is not read for it,
			// so the field must survive until the Take_Photo result.
			imagePath=SDCARD+"/tymx/pic/"+System.currentTimeMillis()+".jpg";
			Intent takePhotoIntent=new Intent("android.media.action.IMAGE_CAPTURE");	
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));  
			startActivityForResult(takePhotoIntent, Contant.RequestCode_Take_Photo);
			break;
		case R.id.btn_alert_dialog_pick_photo:
			menuWindow.dismiss();
			Intent pickPhotoIntent=new Intent(Intent.ACTION_PICK);  
			pickPhotoIntent.setType("image/*");  
			pickPhotoIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickPhotoIntent, Contant.RequestCode_Pick_Photo);
			break;
		case R.id.btn_alert_dialog_pick_file:
			menuWindow.dismiss();
			Intent pickFileIntent=new Intent(Intent.ACTION_PICK);
			pickFileIntent.setClass(this, FileManagerActivity.class);
			startActivityForResult(pickFileIntent, Contant.RequestCode_Pick_File);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the index of each flagged entry to a File built from its path, read from list_img, so
	 * callers pass list_img itself; e.g. [A,B,add] gives {"0":A,"1":B}.
	 */
	private Map<String, File> getAttachParams(List<Map<String, Object>> list_file) {
		Map<String, File> file = new HashMap<String, File>();
		for (int i = 0; i < list_file.size(); i++) {
			if ((Boolean) list_file.get(i).get("flag")) {
				file.put(i + "", new File(list_img.get(i).get("logo").toString()));
			}
		}
		return file;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Map<String, Object> map;
		if(requestCode==Contant.RequestCode_Pick_Photo&&resultCode==Activity.RESULT_OK){
			// Resolves the gallery URI to a file path through the media DATA column of the first
			// row.
			Uri uri = data.getData();  
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);  
			startManagingCursor(cursor);
			cursor.moveToFirst();
			String imagePath=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			ImageUtility.getBitmapFromPath(imagePath,140,140);
			map=new HashMap<>();
			map.put("flag", true);
			map.put("logo", imagePath);
			// With three entries the third (add slot or last attachment) is replaced; otherwise
			// the item goes before the add slot, e.g. [add] becomes [A,add] and [A,B,add] becomes
			// [A,B,C].
			if(list_img.size()==3){
				list_img.set(2, map);
			}else{
				list_img.add(list_img.size()-1, map);
			}
			addImgAdapter.notifyDataSetChanged();
		}
		if(requestCode==Contant.RequestCode_Take_Photo&&resultCode==Activity.RESULT_OK){
			map=new HashMap<>();
			map.put("flag", true);
			// Uses the path chosen before launching the camera, possibly restored in onCreate.
			map.put("logo", imagePath);
			if(list_img.size()==3){
				list_img.set(2, map);
			}else{
				list_img.add(list_img.size()-1, map);
			}
			addImgAdapter.notifyDataSetChanged();
		}
		if(requestCode==Contant.RequestCode_Delete&&resultCode==Contant.ResultCode){
			// The preview returns flag false to ask for deletion; removal follows the same three
			// cases as the long-press delete.
			boolean flag=data.getBooleanExtra("flag", true);
			if (!flag) {
				int position=data.getIntExtra("position", 0);
				if (list_img.size() == 1) {
					list_img.get(0).put("flag", false);
				} else if (list_img.size() == 3 && (Boolean) list_img.get(2).get("flag")) {
					list_img.remove(position);
					Map<String, Object> map1 = new HashMap<>();
					map1.put("flag", false);
					map1.put("logo", "");
					list_img.add(map1);
				} else {
					list_img.remove(position);
				}
			}
			addImgAdapter.notifyDataSetChanged();
		}
		if(requestCode==Contant.RequestCode_Pick_File&&resultCode==Contant.ResultCode){
			// The file manager returns the chosen path in the "logo" extra.
			String logo=data.getStringExtra("logo");
			Map<String, Object> map1 = new HashMap<>();
			map1.put("flag", true);
			map1.put("logo", logo);
			if (list_img.size() == 3) {
				list_img.set(2, map1);
			} else {
				list_img.add(list_img.size() - 1, map1);
			}
			addImgAdapter.notifyDataSetChanged();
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

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the doctor on every return, so a choice saved to these preferences while
		// another screen was on top shows up here.
		DoctorID=sp.getString("DoctorID", "0");
		DoctorName = sp.getString("DoctorName", "");
		DoctorJob = sp.getString("DoctorJob", "");
		tv_dname.setText(DoctorName);
		tv_djob.setText(DoctorJob);
	}
	/**
	 * Sets up the title bar; the right view submits the question and the left view closes the
	 * screen.
	 */
	public void initHandyView(String name){
		handyView=(HandyView) findViewById(R.id.hv_handyview);
		handyView.setDownVisibility(View.GONE);
		handyView.setMiddleViewText(name);
		handyView.setRightVisibility(View.GONE);
		handyView.setRightViewText("提交");
		handyView.setRightViewTextSize(42);
		handyView.setRightViewMarginRight(30);
		handyView.setLeftViewMarginLeft(20);
		handyView.setRightViewTextColor(getResources().getColor(R.color.white));
		handyView.setRightViewOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Map<String, File> file=getAttachParams(list_img);
				int UserId=usersp.getInt("UserID", 0);
				String conent=et_wen.getText().toString().trim();
				// Checks run in order: doctor chosen, non-empty trimmed text, then at most 100
				// characters; only the first failing check is reported.
				if("0".equals(DoctorID)){
					showToastShort("请选择问诊医生");
				}else{
					if (StringUtils.isEmpty(conent)){
						showToastShort("提问内容不能为空");
					}else{
						if (conent.length() > 100) {
							showToastShort("提问字数不可超过100字");
						}else {
						Map<String, String> params = new HashMap<String, String>();
						params.put("UserId", UserId+"");
						params.put("DoctorID", DoctorID);
						params.put("Type", "0");
						params.put(
								"IsOpen",
								""+flag);
						params.put(
								"Identify",
								xyflag+","+xtflag);
						params.put("Contents", conent);
						// A fresh random identifier is generated for each submission.
						params.put("QuestionIdentity", UUID.randomUUID().toString());
						FileRunnable myrunnable = new FileRunnable(mhandler, LineDoctorPostActivity.this, params, file, CtHttpHelper.Interrogation);
						// The upload runs off the main thread; showProgress stays up until
						// mhandler gets a message.
						new Thread(myrunnable).start();
						showProgress();
						}
					}
				}
			}
		});
		handyView.setLeftViewOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Created on the main thread, so results from FileRunnable are handled there. Progress is
	 * hidden for every message, but only what 0 or -1 gives feedback.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0:// 成功
				showToastShort("提问成功");
				finish();
				break;
			case -1:// 失败
				// A failure may carry its own text in obj; without one a generic message is shown.
				if(msg.obj==null){
					showToastShort("提问失败");
				}else{
					showToastShort(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Shows a custom dialog whose two rows toggle xyflag and xtflag. Each tap changes the field at
	 * once, so both buttons just close the dialog, and cancelling does not undo a toggle.
	 */
	private void showNoticeDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(LineDoctorPostActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.my_select_dialog_layout);

		Button ok = (Button) window.findViewById(R.id.submitBtn);
		final ImageView iv_xyflag=(ImageView) window.findViewById(R.id.iv_xyflag);
		final ImageView iv_xtflag=(ImageView) window.findViewById(R.id.iv_xtflag);
		LinearLayout ly_one=(LinearLayout) window.findViewById(R.id.ly_one);
		LinearLayout ly_two=(LinearLayout) window.findViewById(R.id.ly_two);
		// Icons start from the current field values, so reopening the dialog shows earlier
		// choices.
		if (xtflag) {
			iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
		}else{
			iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
		}
		if (xyflag) {
			iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
		}else{
			iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
		}
		ly_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xtflag) {
					xtflag=false;
					iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
				}else{
					xtflag=true;
					iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
				}
			}
		});
		ly_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xyflag) {
					xyflag=false;
					iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
				}else{
					xyflag=true;
					iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
				}
			}
		});
		ok.setText("确认");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.cancleBtn);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
}
