/*
 * Lists the user's blood sugar readings for a date range chosen on a local HTML page.
 * onActivityCreated loads the page named in the arguments and reads the user id. The page then
 * calls LoadData with action loadBloodSugarRecords and its StartTime and EndTime. These are posted
 * with Type 0 to CtHttpHelper.GetHealthRecords on a worker thread. The handler takes the reply on
 * the UI thread and hands the record array to BindData. GoPage opens BloodSugarInputFragment with
 * the same user id.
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

public class BloodSugarRecordFragment extends X5Fragment {

    String UserId;
    private HandyView parentHandyView;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 定义一个Handler，用于处理下载线程与UI间通讯
            super.handleMessage(msg);
            ((BaseActivity) (getActivity())).hideProgress();
            switch (msg.what) {
                case 0:
                    // An empty-string reply means no records. BindData is not called, so a list
                    // from an earlier search stays on screen.
                    if ("" != msg.obj) {
                        final JSONArray array = (JSONArray) msg.obj;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The array text is wrapped as an escaped string literal; an empty
                                // array, for example, gives javascript:BindData("[]").
                                mWebView.loadUrl("javascript:BindData(" + JSONObject.quote(array.toString()) + ")");
                            }
                        });
                    }
                    break;
            }

        }
    };

    public static BloodSugarRecordFragment newInstance(Bundle bundle) {
        BloodSugarRecordFragment fragment = new BloodSugarRecordFragment();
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
        parentHandyView.setMiddleViewText("血糖记录");
        // Back pops this fragment, returning to whichever screen opened it.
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
            if ("loadBloodSugarRecords".equals(json.getString("action"))) {
                List<NameValuePair> postdata = new ArrayList<NameValuePair>();
                postdata.add(new BasicNameValuePair("Type", "0"));
                postdata.add(new BasicNameValuePair("UserID", UserId));
                // StartTime and EndTime are passed through unchanged in the page's own format. A
                // missing key throws JSONException, and then no request is made.
                postdata.add(new BasicNameValuePair("StartTime", json.getString("StartTime")));
                postdata.add(new BasicNameValuePair("EndTime", json.getString("EndTime")));
                GeneralRunnable thread = new GeneralRunnable(handler, getActivity(), postdata,
                        CtHttpHelper.GetHealthRecords);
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
            // Whatever page the script names is loaded by the input screen, so it must exist under
            // the healthdocument asset folder.
            bundle.putString("page", json.getString("page"));
            bundle.putString("UserId", UserId);
            ((BaseActivity) (getActivity())).changeFragment(BloodSugarInputFragment.newInstance(bundle));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
