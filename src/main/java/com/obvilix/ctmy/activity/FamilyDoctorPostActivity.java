/*
 * Composes a consultation question for the team named in the Id/SName extras, with image or file
 * attachments, and uploads it. list_img holds attachment slots, each a map with "flag" (true for a
 * real attachment) and "logo" (its path); a trailing placeholder with flag false opens the pick
 * menu. The list grows to three entries, after which a new pick replaces the last slot. The three
 * pickers return through onActivityResult, which fills slots, while a long press or the preview
 * screen removes them. The header's right button validates the text, gathers flagged paths with
 * getAttachParams and starts a FileRunnable thread whose reply mhandler shows.
 */
package com.obvilix.ctmy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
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

/**
 *
 * @ClassName  FamilyDoctorPostActivity
 * @Description  在线问诊
 */
public class FamilyDoctorPostActivity extends  BaseActivity implements View.OnClickListener{
	
	LinearLayout ly_doctor,ly_healthy;
	HandyView handyView; 
	TextView tv_dname,tv_name;
	GridView gv_file;
	EditText et_wen;
	SharedPreferences usersp;
	/**
	 * Rendered by AddImgAdapter; starts with one placeholder added in onCreate, and every insert
	 * and delete below keeps a placeholder last until three real attachments fill it.
	 */
	public List<Map<String, Object>> list_img = new ArrayList<Map<String,Object>>();
	String TID,TName;
	/**
	 * Both flags are sent as text in "Identify", for example xyflag true and xtflag false give
	 * "true,false".
	 */
	Boolean xyflag=false;//显压标识
	Boolean xtflag=false;//血糖标识
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familydoctorpost);

		ly_doctor = (LinearLayout)findViewById(R.id.ly_doctor);
		ly_healthy = (LinearLayout)findViewById(R.id.ly_healthy);
		tv_dname = (TextView)findViewById(R.id.tv_dname);
		tv_name = (TextView)findViewById(R.id.tv_name);
		et_wen = (EditText)findViewById(R.id.et_wen);
		gv_file = (GridView) findViewById(R.id.gv_file); 
		// Restores the camera target path, so a capture result that arrives after the activity was
		// recreated still knows which file to add.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		
		initHandyView("在线问诊");
		
		// The value "0" blocks submission in the header's send handler.
		TID = getIntent().getStringExtra("Id");
		TName = getIntent().getStringExtra("SName");
		
		usersp = FamilyDoctorPostActivity.this.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
		
		tv_name.setText(usersp.getString("UserName", ""));
		tv_dname.setText(TName);
		
		setOnClicks();
		
		// The initial placeholder: flag false makes a grid tap open the pick menu instead of the
		// preview.
		Map<String,Object> map = new HashMap<String,Object>();
	    map.put("flag", false);
		map.put("logo", "");
		list_img.add(map);
		
		// This activity is passed as the popup's click listener, so its buttons land in onClick
		// below.
		menuWindow = new SelectPicPopupWindow(
				FamilyDoctorPostActivity.this,
				FamilyDoctorPostActivity.this);
    	addImgAdapter = new AddImgAdapter(list_img,
    			FamilyDoctorPostActivity.this);
    	gv_file.setAdapter(addImgAdapter);
	}
	
	private void setOnClicks() {

		gv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The flag picks the action: the placeholder opens the pick menu, while an
				// attachment opens the preview with its position, which comes back as a deletion
				// request under RequestCode_Delete.
				boolean isImg = (Boolean) list_img.get(arg2).get("flag");
				if (!isImg) {
					menuWindow.showAtLocation(
							FamilyDoctorPostActivity.this
									.findViewById(R.id.gv_file), 0, 0, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(FamilyDoctorPostActivity.this,PreviewImageActivity.class);
					intent.putExtra("position", arg2);
					intent.putExtra("logo", list_img.get(arg2).get("logo")
							.toString());
					intent.putExtra("flag", (Boolean) list_img.get(arg2)
							.get("flag"));
					startActivityForResult(intent, Contant.RequestCode_Delete);
				}
			}
		});

		gv_file.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				String logo = list_img.get(arg2).get("logo").toString();
				// Only entries that FileUtils accepts as attachments get the delete dialog;
				// otherwise the long press is left unhandled by returning false.
				if (FileUtils.isAttachment(logo)) {
					final CharSequence[] items = { "删除", "取消" };
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							FamilyDoctorPostActivity.this);
					dialog.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// One entry is turned back into a placeholder. With three entries
								// and a real last one, the item is removed and a fresh placeholder
								// appended, so [A,B,C] minus B gives [A,C,placeholder]. Otherwise
								// the placeholder is already last and plain removal suffices.
								if (list_img.size() == 1) {
									list_img.get(0).put("flag", false);
								} else if (list_img.size() == 3
										&& (Boolean) list_img.get(2).get("flag")) {
									list_img.remove(arg2);

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("flag", false);
									map.put("logo", "");
									list_img.add(map);
								} else {
									list_img.remove(arg2);
								}
								addImgAdapter.notifyDataSetChanged();
								break;
							default:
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

		ly_healthy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNoticeDialog();
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_alert_dialog_take_photo: {
			menuWindow.dismiss();
			File dirfile = new File(SDCARD
					+ "/tymx/pic/");
			// The directory must exist before the camera is asked to write into it.
			if (!dirfile.exists()) {
				dirfile.mkdirs();
			}
			// The timestamped name gives each capture its own file. The path is kept in a field
			// because the camera result does not carry it back.
			imagePath = SDCARD
					+ "/tymx/pic/"
					+ System.currentTimeMillis() + ".jpg";
			Intent takePhotoIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			takePhotoIntent
					.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(
									imagePath)));
			startActivityForResult(takePhotoIntent, Contant.RequestCode_Take_Photo);
			break;
		}
		case R.id.btn_alert_dialog_pick_photo: {
			menuWindow.dismiss();
			Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
			pickPhotoIntent.setType("image/*");
			pickPhotoIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickPhotoIntent, Contant.RequestCode_Pick_Photo);
			break;
		}
		case R.id.btn_alert_dialog_pick_file: {
			menuWindow.dismiss();
			// Despite ACTION_PICK, the explicit class routes to FileManagerActivity, which answers
			// with Contant.ResultCode and a "logo" extra.
			Intent pickFileIntent = new Intent(Intent.ACTION_PICK);
			pickFileIntent.setClass(FamilyDoctorPostActivity.this,FileManagerActivity.class);
			startActivityForResult(pickFileIntent, Contant.RequestCode_Pick_File);
			break;
		}
		default:
			break;

		}

	}
	
	
	/**
	 * Keys are slot indexes as strings, so attachments in slots 0 and 1 give "0" and "1"; the
	 * placeholder is skipped because its flag is false.
	 */
	private Map<String, File> getAttachParams(List<Map<String, Object>> list_file) {

		Map<String, File> file = new HashMap<String, File>();
		for (int i = 0; i < list_file.size(); i++) {
			if ((Boolean) list_file.get(i).get("flag")) {
				file.put(i + "",
						new File(list_img.get(i).get("logo").toString()));
			}
		}
		return file;
	}
	

	public SelectPicPopupWindow menuWindow;
	public String imagePath;
	public AddImgAdapter addImgAdapter;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Contant.RequestCode_Pick_Photo && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			// Resolves the picked content URI to a file path through the DATA column;
			// startManagingCursor ties the cursor's lifetime to the activity.
			Cursor cursor = cr.query(uri, null, null, null, null);
			startManagingCursor(cursor);
			cursor.moveToFirst();
			String logo = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

			ImageUtility.getBitmapFromPath(logo, 140, 140);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("flag", true);
			map.put("logo", logo);

			// A third attachment overwrites the placeholder, while fewer are inserted just before
			// it. The same rule applies to the camera and file results below.
			if (list_img.size() == 3) {
				list_img.set(2, map);
			} else {
				list_img.add(list_img.size() - 1, map);
			}

			addImgAdapter.notifyDataSetChanged();
		}

		if (requestCode == Contant.RequestCode_Take_Photo && resultCode == Activity.RESULT_OK) {

			// The path comes from imagePath, set before the camera started or restored from saved
			// state.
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

		// The preview reports a deletion with flag false and the slot position. It is handled like
		// the long-press delete in setOnClicks.
		if (requestCode == Contant.RequestCode_Delete && resultCode == Contant.ResultCode) {
			// A missing extra defaults to true, so nothing is removed unless the preview
			// explicitly reports false.
			boolean flag = data.getBooleanExtra("flag", true);
			if (!flag) {
				int position = data.getIntExtra("position", 0);
				if (list_img.size() == 1) {
					list_img.get(0).put("flag", false);
				} else if (list_img.size() == 3
						&& (Boolean) list_img.get(2).get("flag")) {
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
		// This result is checked against Contant.ResultCode, not RESULT_OK, to match what the file
		// manager returns.
		if (requestCode == Contant.RequestCode_Pick_File && resultCode == Contant.ResultCode) {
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
		
	}
	
	 /**
		 * 初始化TitleButton
		 */
		public void initHandyView(String name){
			 handyView= (HandyView) findViewById(R.id.hv_handyview);
			 
			 handyView.setDownVisibility(View.GONE);
			 handyView.setMiddleViewText(name);
			 handyView.setRightVisibility(View.GONE);
			 handyView.setRightViewText("发布");
			 handyView.setRightViewTextSize(42);
			 handyView.setRightViewMarginRight(30);
			 handyView.setLeftViewMarginLeft(20);
			 handyView.setRightViewTextColor(getResources().getColor(R.color.white));
			 handyView.setRightViewOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						

						// Attachments are gathered before validation, but they are only used when
						// the upload starts.
						Map<String, File> file = getAttachParams(list_img);
						// Falls back to 0 when the preferences hold no user ID.
						int UserId = usersp.getInt("UserID", 0);//患者ID
						
						String conent = et_wen.getText().toString().trim();//内容
						//判断是否选择问诊团队
						if("0".equals(TID)){
							showToastShort("请选择问诊团队");
						}
						else if (StringUtils.isEmpty(conent)) {//内容不能为空
							showToastShort("提问内容不能为空");
						} 
						else if (conent.length()>100) {//字数不能超过100
							// length counts UTF-16 characters of the trimmed text.
							showToastShort("提问字数不可超过100字");
						} 
						else {
								Map<String, String> params = new HashMap<String, String>();
								
								params.put("UserId", UserId+"");
								params.put("DivisionID", TID);
								params.put("Type", "2");//问诊标识
								params.put("Identify", xyflag+","+xtflag);
								params.put("Contents", conent);//内容
								// A new random UUID is drawn per tap, so each submission carries a
								// distinct identity.
								params.put("QuestionIdentity", UUID.randomUUID().toString());
								// FileRunnable posts its outcome to mhandler, which hides the
								// progress shown just after the thread starts.
								FileRunnable myrunnable=new FileRunnable(mhandler,FamilyDoctorPostActivity.this,params,file,CtHttpHelper.Interrogation);
				                Thread mythread=new Thread(myrunnable);
				                mythread.start();
				                 FamilyDoctorPostActivity.this.showProgress();
					         }
						}
					});
			 
			handyView.setLeftViewOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FamilyDoctorPostActivity.this.finish();
					}
				});
		}
		
		
		 /**
		  * What 0 means success and closes the screen. What -1 shows the server message, or a
		  * generic failure text when none is given. Progress is hidden for every message, matching
		  * showProgress in the submit click.
		  */
		 private Handler mhandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					FamilyDoctorPostActivity.this.hideProgress();
					switch (msg.what) {
						
						case 0:
							showToastShort("提问成功");
							FamilyDoctorPostActivity.this.finish();
							break;
						case -1:
							if (msg.obj == null) {
								FamilyDoctorPostActivity.this.showToastShort("提问失败");
							} else {
								FamilyDoctorPostActivity.this.showToastShort(msg.obj.toString());
							}
							break;
						default:
							break;
						}
				}
			};
		
			
			/**
			 * 标识	 dialog
			 */
			private void showNoticeDialog() {
					// 构造对话框
					final AlertDialog dlg = new AlertDialog.Builder(FamilyDoctorPostActivity.this).create();
					dlg.show();
					// 注意：必须在dialog.show()后才调用dialog.getWindow()
					Window window = dlg.getWindow();
					// 设置Dialog的内容
					window.setContentView(R.layout.my_select_dialog_layout);
					// 确认按钮，关闭对话框
					Button ok = (Button)window.findViewById(R.id.submitBtn);
					
					// The icons start from the current flag values, so reopening the dialog shows
					// earlier choices.
					final ImageView iv_xyflag = (ImageView)window.findViewById(R.id.iv_xyflag);
					final ImageView iv_xtflag = (ImageView)window.findViewById(R.id.iv_xtflag);
					
					if (xtflag) {
						iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
					} else {
						iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
					}
					
					if (xyflag) {
						iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
					} else {
						iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
					}
					
					// Each tap changes the field at once, and neither dialog button reverts it, so
					// a choice stays even after cancelling.
					iv_xtflag.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (xtflag) {
								 xtflag = false;
								iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
							} else {
								xtflag = true;
								iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
							}
						}
					});

					iv_xyflag.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (xyflag) {
								xyflag = false;
								iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
							} else {
								xyflag = true;
								iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
							}
						}
					});
					
					ok.setText("确认");
					// Confirm only closes the dialog, since the flags were already updated by the
					// icon taps.
					ok.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							dlg.cancel();
						}
					});
					
					Button cancel = (Button)window.findViewById(R.id.cancleBtn);
					cancel.setText("取消");
					cancel.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							dlg.cancel();
						}
					});
				
		}
}
