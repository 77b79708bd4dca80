/*
 * Form screen for adding, editing or deleting a contact record, or for editing the user's own
 * profile when the "my" extra is true. onCreate fills the fields and toggles from Intent extras.
 * The title bar's 保存 button validates the fields and posts them through a ReplyRunnable on a new
 * thread to EditFamily or AddFamily, and tv_del posts only FamilyID to DeleteFamliy. Both requests
 * report to handler, whose success branch finishes the activity and, in own-profile mode, copies
 * the saved values into the "userinfo" preferences. In own-profile mode the avatar can be replaced
 * from the camera or gallery: onActivityResult shows it, stores its path under Logo and uploads
 * it, and handler_img reports the outcome.
 */
package com.obvilix.ctmy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * The activity is itself the click listener only for the avatar view and the picture popup's
 * button ids; every other view gets an anonymous listener.
 */
public class AddUserListActivity extends BaseActivity implements OnClickListener {
    HandyView handyView;
    EditText et_name, et_phone, et_old, et_cardid;
    ImageView iv_mo, iv_gz, iv_img;
    TextView tv_sex, tv_del;
    LinearLayout ly_mo, ly_gz;
    /**
     * Sent as the UserID field of the save request; the avatar upload reads its id from the
     * preferences instead.
     */
    String UserId;
    SharedPreferences sp;
    // 拍照弹出layout
    public SelectPicPopupWindow menuWindow;
    // 头像路径，用于将拍照照片上传，设置照片大小
    public String imagePath;
    /**
     * flag is sent as IsDefault and gzflag as IsGz, and each is flipped by tapping its circle
     * icon; my selects own-profile mode and is read once from the intent, so it is never null
     * after onCreate.
     */
    Boolean flag = false, gzflag = false, my;
    /**
     * 0 is shown and posted as 男 and any other value as 女; the sex dialog only ever stores 0 or 1.
     */
    int sex = 0;
    /**
     * An empty or absent id means a new record: the delete view is hidden, and saving calls
     * AddFamily unless in own-profile mode.
     */
    String FamilyID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfamily);
        // Builds the title bar and the save listener; it may run again below, and each call sets
        // the listeners afresh.
        initHandyView("编辑联系人");
        iv_img = (ImageView) findViewById(R.id.iv_img);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_old = (EditText) findViewById(R.id.et_old);
        et_cardid = (EditText) findViewById(R.id.et_cardid);
        iv_mo = (ImageView) findViewById(R.id.iv_mo);
        iv_gz = (ImageView) findViewById(R.id.iv_gz);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_del = (TextView) findViewById(R.id.tv_del);
        ly_mo = (LinearLayout) findViewById(R.id.ly_mo);
        ly_gz = (LinearLayout) findViewById(R.id.ly_gz);
        // Mode 0 is MODE_PRIVATE, so this is the same file that handler writes through
        // getSharedPreferences("userinfo", MODE_PRIVATE).
        sp = getSharedPreferences("userinfo", 0);
        UserId = getIntent().getStringExtra("UserId");
        FamilyID = getIntent().getStringExtra("FamilyID");
        sex = getIntent().getIntExtra("Sex", 0);
        flag = getIntent().getBooleanExtra("IsDefault", false);
        gzflag = getIntent().getBooleanExtra("IsGz", false);
        my = getIntent().getBooleanExtra("my", false);
        // The camera's target path outlives a re-creation while the camera app is in front.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        // Own-profile mode locks the phone number, hides the default and 关注 rows and enables the
        // avatar; the popup is built only here, and iv_img is the only view given this activity as
        // listener, so menuWindow exists whenever onClick reaches it.
        if (my) {
            et_phone.setEnabled(false);
            iv_img.setVisibility(View.VISIBLE);
            ly_mo.setVisibility(View.GONE);
            ly_gz.setVisibility(View.GONE);
            menuWindow = new SelectPicPopupWindow(this, this);
            Utils.setImage(iv_img, getIntent().getStringExtra("Logo"));
            setOnClicks(iv_img);
        }
        // Without a record id there is nothing to delete, so the delete view is hidden and the
        // title says edit or add depending on the mode.
        if (StringUtils.isEmpty(FamilyID)) {
            if (my) {
                initHandyView("编辑联系人");
            } else {
                initHandyView("添加联系人");
            }
            tv_del.setVisibility(View.GONE);
        }
        if (sex == 0) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
        et_name.setText(getIntent().getStringExtra("FamilyName"));
        et_phone.setText(getIntent().getStringExtra("FamilyPhone"));
        et_old.setText(getIntent().getStringExtra("Age"));
        et_cardid.setText(getIntent().getStringExtra("FamilyNo"));
        if (flag) {
            iv_mo.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
        } else {
            iv_mo.setImageDrawable(getResources().getDrawable(R.drawable.circle));
        }
        if (gzflag) {
            iv_gz.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
        } else {
            iv_gz.setImageDrawable(getResources().getDrawable(R.drawable.circle));
        }
        // The delete request carries only FamilyID, and its reply goes to the same handler as a
        // save, so success also finishes the screen.
        tv_del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<NameValuePair> postdata = new ArrayList<NameValuePair>();
                postdata.add(new BasicNameValuePair("FamilyID", FamilyID));
                ReplyRunnable thread = new ReplyRunnable(handler, AddUserListActivity.this, postdata, CtHttpHelper.DeleteFamliy);
                new Thread(thread).start();
            }
        });
        // The toggle only changes local state and the icon; nothing is sent until the save button
        // is pressed.
        iv_mo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag) {
                    flag = false;
                    iv_mo.setImageDrawable(getResources().getDrawable(R.drawable.circle));
                } else {
                    flag = true;
                    iv_mo.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
                }
            }
        });
        iv_gz.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gzflag) {
                    gzflag = false;
                    iv_gz.setImageDrawable(getResources().getDrawable(R.drawable.circle));
                } else {
                    gzflag = true;
                    iv_gz.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
                }
            }
        });
        tv_sex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showNoticeDialog();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera's output path across re-creation; onCreate reads it back under the same
        // key.
        outState.putString("imagePath", imagePath);
    }

    private void setOnClicks(View... views) {
        for (View mview : views) {
            mview.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击弹出窗口设置头像
            case R.id.iv_img:
                // Opens the picture popup in et_cardid's window with gravity 0 and no offset.
                menuWindow.showAtLocation(this.findViewById(R.id.et_cardid), 0, 0, 0);
                break;
            // 拍照
            case R.id.btn_alert_dialog_take_photo:
                menuWindow.dismiss();
                // The camera writes straight to a file under this directory, so the directory must
                // exist before the capture intent starts.
                File files = new File(SDCARD + "/tymx/pic/");
                if (!files.exists()) {
                    files.mkdirs();
                }
                // A millisecond timestamp gives each photo its own name; the path stays in the
                // field because the camera result is read back from this file, not from the
                // returned Intent.
                imagePath = SDCARD + "/tymx/pic/" + System.currentTimeMillis() + ".jpg";
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                startActivityForResult(takePhotoIntent, Contant.RequestCode_Take_Photo);
                break;
            // 从相册中选择
            case R.id.btn_alert_dialog_pick_photo:
                menuWindow.dismiss();
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
                pickPhotoIntent.setType("image/*");
                pickPhotoIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhotoIntent, Contant.RequestCode_Pick_Photo);
                break;
        }
    }

    // 拍照或选图后获取返回数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the gallery pick and 101 is the camera. Here the file path is read from the _data
        // column of the first row of the picked item's query, into a local that shadows the field.
        if (requestCode == Contant.RequestCode_Pick_Photo && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // The activity takes over the cursor and closes it with its own lifecycle, so no close
            // call follows.
            startManagingCursor(cursor);// 托付给activity根据自己的生命周期去管理Cursor的生命周期
            cursor.moveToFirst();
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            Bitmap bitmap = ImageUtility.getBitmapFromPath(imagePath, 140, 140);// 调用工具类进行图片的裁剪
            iv_img.setImageBitmap(Utils.toRoundBitmap(bitmap));
            Editor e = sp.edit();
            e.putString("Logo", imagePath);
            e.commit();
            // A missing UserID yields 0, so the upload is sent for the id "0".
            int userid = sp.getInt("UserID", 0);
            new Thread(new UploadRunnable(handler_img, userid + "", imagePath, "", "")).start();
            showProgress();
        }
        if (requestCode == Contant.RequestCode_Take_Photo && resultCode == RESULT_OK) {
            // Uses the field set when the camera was launched, or restored from the saved state if
            // the activity was re-created meanwhile.
            Bitmap bitmap = ImageUtility.getBitmapFromPath(imagePath, 140, 140);
            iv_img.setImageBitmap(Utils.toRoundBitmap(bitmap));
            Editor e = sp.edit();
            e.putString("Logo", imagePath);
            e.commit();
            new Thread(new UploadRunnable(handler_img, sp.getInt("UserID", 0) + "", imagePath, "", "")).start();
            showProgress();
        }
    }

    /**
     * Sets the title and wires the right button to validate and submit the form and the left
     * button to close the screen.
     */
    public void initHandyView(String name) {

        handyView = (HandyView) findViewById(R.id.hv_handyview);
        handyView.setMiddleViewText(name);
        handyView.setDownVisibility(View.GONE);
        handyView.setRightExpandViewText("保存");
        handyView.setRightExpandViewTextColor(getResources().getColor(R.color.white));

        handyView.setRightExpandViewTextSize(40);
        handyView.setLeftViewMarginLeft(20);
        // 右按钮
        handyView.setRightExpandViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The checks run in order, and the first failure shows its toast and sends
                // nothing. Phone and ID lengths are checked only as character counts: a
                // ten-character phone such as "1380013800" fails, and an 18-character ID passes
                // whatever it contains.
                if (StringUtils.isEmpty(et_name.getText().toString().trim())) {
                    showToastShort("姓名不能为空");
                } else if (StringUtils.isEmpty(et_phone.getText().toString().trim())) {
                    showToastShort("电话不能为空");
                } else if (et_phone.getText().toString().trim().length() != 11) {
                    showToastShort("电话号码不正确");
                } else if (StringUtils.isEmpty(et_old.getText().toString().trim())) {
                    showToastShort("年龄不能为空");
                } else if (StringUtils.isEmpty(et_cardid.getText().toString().trim())) {
                    showToastShort("身份证号不能为空");
                } else if (et_cardid.getText().toString().trim().length() != 18) {
                    showToastShort("身份证号不合法");
                } else {
                    // Booleans go out as "true" or "false" and sex as "0" or "1".
                    List<NameValuePair> postdata = new ArrayList<NameValuePair>();
                    postdata.add(new BasicNameValuePair("UserID", UserId));
                    postdata.add(new BasicNameValuePair("Phone", et_phone.getText().toString().trim()));
                    postdata.add(new BasicNameValuePair("Name", et_name.getText().toString().trim()));
                    postdata.add(new BasicNameValuePair("No", et_cardid.getText().toString().trim()));
                    postdata.add(new BasicNameValuePair("Age", et_old.getText().toString().trim()));
                    postdata.add(new BasicNameValuePair("IsDefault", flag + ""));
                    postdata.add(new BasicNameValuePair("Sex", sex + ""));
                    postdata.add(new BasicNameValuePair("IsGz", gzflag + ""));
                    // An existing record is edited by its FamilyID. Own-profile mode without an id
                    // also calls EditFamily, but with no FamilyID field. Anything else is added as
                    // a new record.
                    if (!StringUtils.isEmpty(FamilyID)) {
                        postdata.add(new BasicNameValuePair("FamilyID", FamilyID));
                        ReplyRunnable thread = new ReplyRunnable(handler, AddUserListActivity.this, postdata, CtHttpHelper.EditFamily);
                        new Thread(thread).start();
                    } else if (my) {
                        ReplyRunnable thread = new ReplyRunnable(handler, AddUserListActivity.this, postdata, CtHttpHelper.EditFamily);
                        new Thread(thread).start();
                    } else {
                        ReplyRunnable thread = new ReplyRunnable(handler, AddUserListActivity.this, postdata, CtHttpHelper.AddFamily);
                        new Thread(thread).start();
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

    // handler_img显示头像设置结果
    private Handler handler_img = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case -1:
                    showToastShort("头像更改失败");
                    break;
                case 0:
                    showToastShort("头像更改成功");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by save and delete: -1 shows the server's text if there is any, and 0 shows the text
     * or a default message, then finishes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case -1:
                    if (msg.obj != null) {
                        showToastShort(msg.obj.toString());
                    }
                    break;
                case 0:
                    if (msg.obj == null) {
                        showToastShort("发送成功");
                    } else {
                        showToastShort(msg.obj.toString());
                    }
                    // In own-profile mode the stored user details are overwritten with the
                    // submitted field values, and IsDefault is stored as the string "true" or
                    // "false".
                    if (my) {
                        Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
                        editor.putString("UserPhone", et_phone.getText().toString().trim());
                        editor.putString("UserName", et_name.getText().toString().trim());
                        editor.putString("UserNo", et_cardid.getText().toString().trim());
                        editor.putString("Age", et_old.getText().toString().trim());
                        editor.putInt("Sex", sex);
                        editor.putString("IsDefault", "" + flag);
                        editor.commit();
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sex picker. A tap marks the choice; 确认 takes it into sex and tv_sex's label, 取消 drops it.
     */
    private void showNoticeDialog() {

        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the AlertDialog's own layout built on show.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面

        window.setContentView(R.layout.my_select_dialog_layout);

        Button ok = (Button) window.findViewById(R.id.submitBtn);
        final ImageView iv_xyflag = (ImageView) window.findViewById(R.id.iv_xyflag);
        final ImageView iv_xtflag = (ImageView) window.findViewById(R.id.iv_xtflag);
        TextView tv_one = (TextView) window.findViewById(R.id.tv_one);
        TextView tv_two = (TextView) window.findViewById(R.id.tv_two);
        tv_one.setText("男");
        tv_two.setText("女");
        // A one-element array lets the listeners change the pending choice; sex itself changes
        // only on 确认.
        final int[] picked = { sex };
        // A sex outside 0 and 1 leaves both icons as the layout draws them.
        if (sex == 1) {
            iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
            iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
        } else if (sex == 0) {
            iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
            iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
        }

        iv_xtflag.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the option that is already chosen does nothing.
                if (picked[0] != 1) {
                    picked[0] = 1;
                    iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
                    iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
                }
            }
        });
        iv_xyflag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picked[0] != 0) {
                    picked[0] = 0;
                    iv_xyflag.setImageDrawable(getResources().getDrawable(R.drawable.circletrue));
                    iv_xtflag.setImageDrawable(getResources().getDrawable(R.drawable.circle));
                }
            }
        });
        ok.setText("确认");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Commits the pending choice and updates the label, using the same 0 = 男, 1 = 女
                // mapping as onCreate.
                sex = picked[0];
                if (sex == 1) {
                    tv_sex.setText("女");
                } else {
                    tv_sex.setText("男");
                }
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
