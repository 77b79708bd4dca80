/*
 * Collects one blood sugar reading from a local HTML page and saves it. The page name and user id
 * come from the arguments that BloodSugarFragment or BloodSugarRecordFragment build. The page
 * submits through LoadData, which posts the reading to CtHttpHelper.HealthRecords on a worker
 * thread. The handler hides the spinner, then pops back to the opening screen on what 0 or shows a
 * failure toast on -1.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarInputFragment extends X5Fragment {

    String UserId;
    private HandyView parentHandyView;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 定义一个Handler，用于处理下载线程与UI间通讯
            super.handleMessage(msg);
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

    public static BloodSugarInputFragment newInstance(Bundle bundle) {
        BloodSugarInputFragment fragment = new BloodSugarInputFragment();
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
        parentHandyView.setMiddleViewText("血糖值录入");
        // Back pops this fragment and discards any unsaved entry.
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
            if ("submitBloodSugar".equals(json.getString("action"))) {
                List<NameValuePair> postdata = new ArrayList<NameValuePair>();
                // Type "0" is the same value BloodSugarRecordFragment sends, so a saved reading
                // belongs to that list.
                postdata.add(new BasicNameValuePair("Type", "0"));
                postdata.add(new BasicNameValuePair("UserID", UserId));
                postdata.add(new BasicNameValuePair("FPG", json.getString("FPG")));
                // Time and Date are both taken from the page as given. A missing FPG, Time or Date
                // key throws JSONException, and then no request is made.
                postdata.add(new BasicNameValuePair("Time", json.getString("Time")));
                postdata.add(new BasicNameValuePair("Date", json.getString("Date")));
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
