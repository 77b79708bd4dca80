/*
 * Lets the user enter one blood pressure reading in a local HTML page and saves it. The arguments
 * give the page name and the user id, and onActivityCreated sets the title bar and loads that
 * page. When the page calls LoadData with action submitBloodPressure, the readings are posted to
 * CtHttpHelper.HealthRecords on a new thread. The reply comes back through handler, which ends the
 * spinner and then either shows a failure toast or returns to the previous fragment.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.HealthDocumentActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.view.HandyView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureInputFragment extends X5Fragment {

    /**
     * Taken from the "UserId" argument and sent as UserID in every save, so it must be set before
     * the page can submit.
     */
    String UserId;
    /**
     * Title bar of the host; it is only filled in when the host is a HealthDocumentActivity.
     */
    private HandyView parentHandyView;
    /**
     * Runs on the thread that created the fragment. -1 means the save failed; 0 means it succeeded
     * and the page closes. Progress is hidden first so every outcome ends the spinner; a reply that
     * comes after the fragment has left its activity is dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 定义一个Handler，用于处理下载线程与UI间通讯
            super.handleMessage(msg);
            if (getActivity() == null) return;
            ((BaseActivity) (getActivity())).hideProgress();
            switch (msg.what) {
                case -1:
                    showToastShort("添加失败");
                    break;
                case 0:
                    ((BaseActivity) (getActivity())).backFragment();
                    break;
            }
        }
    };

    /**
     * The bundle is expected to hold "page", a file name under the healthdocument assets, and
     * "UserId".
     */
    public static BloodPressureInputFragment newInstance(Bundle bundle) {
        BloodPressureInputFragment fragment = new BloodPressureInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.init();

        FragmentActivity activity = getActivity();
        if (activity instanceof HealthDocumentActivity) {
            parentHandyView = ((HealthDocumentActivity) activity).handyView;
        }
        parentHandyView.setMiddleViewText("血压值录入");
        // Back in the title bar pops this fragment rather than closing the activity.
        parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) (getActivity())).backFragment();
            }
        });
        Bundle bundle = getArguments();
        mPage = bundle.getString("page");
        UserId = bundle.getString("UserId");
        mWebView.loadUrl("file:///android_asset/healthdocument/" + mPage);
    }

    @Override
    public void LoadData(JSONObject json)// 通过js传递过来的Json与C端通信
    {
        try {
            // Any other action is ignored. A missing action, LBP, HBP or Date key throws
            // JSONException, and then no request is made.
            if ("submitBloodPressure".equals(json.getString("action"))) {
                List<NameValuePair> postdata = new ArrayList<NameValuePair>();
                // Type "1" is the value BloodPressureRecordFragment sends when listing records, so
                // saves and the list address the same kind of record.
                postdata.add(new BasicNameValuePair("Type", "1"));
                postdata.add(new BasicNameValuePair("UserID", UserId));
                postdata.add(new BasicNameValuePair("LBP", json.getString("LBP")));
                postdata.add(new BasicNameValuePair("HBP", json.getString("HBP")));
                // Time carries the page's Date field, while the Date pair below holds the device's
                // current day.
                postdata.add(new BasicNameValuePair("Time", json.getString("Date")));//这里先传一个时间 
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式  
                // Formatted as year-month-day in the device's default time zone.
                postdata.add(new BasicNameValuePair("Date", df.format(new Date())));
                ReplyRunnable thread = new ReplyRunnable(handler, getActivity(), postdata, CtHttpHelper.HealthRecords);
                new Thread(thread).start();
                ((BaseActivity) (getActivity())).showProgress();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void GoPage(JSONObject json)// 通过js传递过来的Json与C端通信,进行页面跳转
    {

    }
}
