/*
 * Shows the user's blood pressure history in a local HTML page and opens the entry screen on
 * request. After onActivityCreated loads the page named in the arguments, the page sends action
 * loadBloodPressureRecords to LoadData. LoadData posts Type 1 and the user id to
 * CtHttpHelper.GetHealthRecords on a new thread. The handler receives the reply, hides the spinner
 * and hands the record array to the page's BindData. GoPage replaces this screen with
 * BloodPressureInputFragment and passes on the same UserId, so both screens work on one user.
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
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureRecordFragment extends X5Fragment {

    String UserId;
    private HandyView parentHandyView;
    /**
     * Only what 0 is handled; any other code just hides the spinner. An obj equal to the empty
     * string marks no records, and the page is then left unchanged.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 定义一个Handler，用于处理下载线程与UI间通讯
            super.handleMessage(msg);
            ((BaseActivity) (getActivity())).hideProgress();
            switch (msg.what) {
                case 0:
                    if ("" != msg.obj) {
                        // Any other obj is cast to JSONArray; an object of another type would
                        // throw ClassCastException here.
                        final JSONArray array = (JSONArray) msg.obj;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote turns the array text into an escaped string
                                // literal, so BindData gets a string it must parse; for example,
                                // the array [1,2] gives javascript:BindData("[1,2]").
                                mWebView.loadUrl("javascript:BindData(" + JSONObject.quote(array.toString()) + ")");
                            }
                        });
                    }
                    break;
            }

        }
    };

    public static BloodPressureRecordFragment newInstance(Bundle bundle) {
        BloodPressureRecordFragment fragment = new BloodPressureRecordFragment();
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
        parentHandyView.setMiddleViewText("血压记录");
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

            if ("loadBloodPressureRecords".equals(json.getString("action"))) {
                List<NameValuePair> postdata = new ArrayList<NameValuePair>();
                // Only the type and the user id are sent, with no date range, unlike the blood
                // sugar list.
                postdata.add(new BasicNameValuePair("Type", "1"));
                postdata.add(new BasicNameValuePair("UserID", UserId));
                GeneralRunnable thread = new GeneralRunnable(handler, getActivity(), postdata, CtHttpHelper.GetHealthRecords);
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
        try {
            Bundle bundle = new Bundle();
            // The page named by the script becomes the input screen's page; a missing "page" key
            // throws, and then no navigation happens.
            bundle.putString("page", json.getString("page"));
            bundle.putString("UserId", UserId);
            ((BaseActivity) (getActivity())).changeFragment(BloodPressureInputFragment.newInstance(bundle));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
