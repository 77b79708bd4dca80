/*
 * Shows one doctor's details and the questions posted to them for a date, and sends the user on to
 * post or view a question. onCreate reads the state, user, date and doctor from the launching
 * Intent, sets the bottom button by state, then starts an IntelligentRunnable on a new thread with
 * those values. The handler takes the JSON reply on the main thread, fills the header views and
 * rebuilds AQlist. The SimpleAdapter and the row click listener both read AQlist.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 专家答疑详情页面
 */
public class DutySpecialistAQActivity extends BaseActivity {

    HandyView handyView;
    TextView tv_sub, item_name, item_job, item_hospital, item_ks,
            item_content;
    ImageView iv_img;
    ListView lv_list;
    SimpleAdapter adapter;
    /**
     * Rows shown by the list. Each map holds the keys put in the handler, with UserID stored as an
     * Integer. It is changed only in the handler, on the main thread, and the adapter is rebuilt
     * right after.
     */
    List<Map<String, Object>> AQlist = new ArrayList<Map<String, Object>>();
    String UserId, Date, DoctorID;
    /**
     * Numeric state from the TimeSate extra. Values 1, 3, 4 and 5 change the button in onCreate,
     * and 1 and 3 also turn off the asker view in the row click.
     */
    int Sate;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message ends the progress shown in onCreate, even one whose what is not handled
            // below.
            hideProgress();
            switch (msg.what) {
                case 0:
                    if ("" != msg.obj) {
                        JSONObject json = (JSONObject) msg.obj;
                        try {
                            // Both getters throw JSONException when the key is missing. That
                            // happens before AQlist.clear(), so the previous rows stay on screen.
                            JSONObject info = json.getJSONObject("info");
                            JSONArray list = json.getJSONArray("list");
                            AQlist.clear();
                            // The header is filled only when info has at least one key. optString
                            // gives an empty string for each missing field.
                            if (info.length() > 0) {
                                item_name.setText(info.optString("Name"));
                                item_job.setText(info.optString("Job"));
                                item_hospital.setText(info
                                        .optString("HospitalName"));
                                item_ks.setText(info.optString("DivisionName"));
                                item_content.setText(info.optString("Attending"));
                                String imgUrl = info.optString("ImgUrl");
                                // 设置图片
                                Utils.setImage(iv_img, imgUrl);
                            }

                            for (int i = 0; i < list.length(); i++) {
                                JSONObject datajson = list.optJSONObject(i);
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("Contents",
                                        datajson.optString("Contents"));
                                params.put("CreateTime",
                                        datajson.optString("CreateTime"));
                                params.put("NickName",
                                        datajson.optString("NickName"));
                                params.put("Logo", datajson.optString("Logo"));
                                // Kept as an Integer from optInt, which is 0 when absent. The
                                // click listener turns it back into text with toString() to
                                // compare it with UserId.
                                params.put("UserID", datajson.optInt("UserID"));
                                params.put("QuestionIdentity",
                                        datajson.optString("QuestionIdentity"));
                                AQlist.add(params);
                            }
                            // A fresh adapter is built over the refilled AQlist and set again so
                            // the ListView redraws.
                            initadapter();
                            lv_list.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctorproblem);
        // Views must be looked up before the switch below writes to tv_sub.
        init();
        // parseInt throws NumberFormatException when the extra is absent or not a number, so the
        // caller has to pass TimeSate as a numeric string.
        Sate = Integer.parseInt(getIntent().getStringExtra("TimeSate"));
        UserId = getIntent().getStringExtra("UserId");
        Date = getIntent().getStringExtra("Date");
        DoctorID = getIntent().getStringExtra("DoctorID");
        switch (Sate) {
            case 1:
                tv_sub.setText("活动未开始");
                tv_sub.setBackgroundColor(getResources().getColor(R.color.gray));
                break;
            case 3:
                tv_sub.setText("活动已结束");
                tv_sub.setBackgroundColor(getResources().getColor(R.color.gray));
                break;
            // Only in state 4 does the button open the posting screen. Its text and colour stay as
            // the layout sets them, and this screen finishes after starting the next one.
            case 4:
                tv_sub.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DutySpecialistAQActivity.this,
                                DutySpecialistPostActivity.class);
                        intent.putExtra("UserId", UserId);
                        intent.putExtra("Date", Date);
                        intent.putExtra("DoctorID", DoctorID);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case 5:
                tv_sub.setText("强势围观");
                tv_sub.setBackgroundColor(getResources().getColor(R.color.gray));
                break;
        }
        initHandyView("专家问诊");
        // The adapter starts over the empty AQlist so the list is in place before the reply
        // arrives.
        initadapter();
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String UserID = AQlist.get(position).get("UserID").toString();
                String QuestionIdentity = AQlist.get(position)
                        .get("QuestionIdentity").toString();
                //当前登录的用户是提问者，查看提问
                if (UserId.equals(UserID) && Sate != 1
                        && Sate != 3) {
                    Intent intent = new Intent(DutySpecialistAQActivity.this,
                            AskDetailActivity.class);
                    intent.putExtra("Id", QuestionIdentity);
                    intent.putExtra("Type", "1");
                    intent.putExtra("ask", true);
                    intent.putExtra("Date", Date);
                    intent.putExtra("DoctorID", DoctorID);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DutySpecialistAQActivity.this,
                            AskDetailActivity.class);
                    intent.putExtra("Id", QuestionIdentity);
                    intent.putExtra("Type", "1");
                    intent.putExtra("ask", false);
                    intent.putExtra("Date", Date);
                    intent.putExtra("DoctorID", DoctorID);
                    startActivity(intent);
                }
            }
        });
        // Request fields: the current user, date and doctor read from the Intent above.
        List<NameValuePair> postdata = new ArrayList<NameValuePair>();
        postdata.add(new BasicNameValuePair("UserID", UserId));
        postdata.add(new BasicNameValuePair("Date", Date));
        postdata.add(new BasicNameValuePair("DoctorID", DoctorID));
        // The handler expects what 0 with a JSONObject in obj. Other codes only hide the progress.
        IntelligentRunnable thread = new IntelligentRunnable(handler, this,
                postdata, CtHttpHelper.GetInterrogationList);
        new Thread(thread).start();
        showProgress();
    }

    private void initadapter() {
        // Maps four keys of each row to the item layout's views by position in the two arrays:
        // Contents to tv_wen, CreateTime to tv_time, NickName to tv_username, Logo to iv_user.
        adapter = new SimpleAdapter(this, AQlist, R.layout.item_doctorproblem,
                new String[]{"Contents", "CreateTime", "NickName", "Logo"},
                new int[]{R.id.tv_wen, R.id.tv_time, R.id.tv_username, R.id.iv_user});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                // For the avatar, the Logo string is stored as the view tag and loaded by
                // Utils.setImageTag. Returning true stops SimpleAdapter's own image binding, and
                // returning false leaves the text views to the default binding.
                if (view.getId() == R.id.iv_user) {
                    view.setTag(textRepresentation);
                    Utils.setImageTag((ImageView) view, textRepresentation);
                    return true;
                }
                return false;
            }

        });
    }

    private void init() {
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_sub = (TextView) findViewById(R.id.tv_sub);
        item_name = (TextView) findViewById(R.id.item_name);
        item_job = (TextView) findViewById(R.id.item_job);
        item_hospital = (TextView) findViewById(R.id.item_hospital);
        item_ks = (TextView) findViewById(R.id.item_ks);
        item_content = (TextView) findViewById(R.id.item_content);
        lv_list = (ListView) findViewById(R.id.lv_list);
    }

    /**
     * 设置标题
     *
     * @param name
     */
    public void initHandyView(String name) {
        // Sets up the shared title bar: hides its lower and right parts and sets the title text.
        handyView = (HandyView) findViewById(R.id.hv_handyview);
        handyView.setDownVisibility(View.GONE);
        handyView.setMiddleViewText(name);
        handyView.setRightVisibility(View.GONE);
        // 左点击事件
        handyView.setLeftViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button closes this screen.
                finish();
            }
        });
    }

}
