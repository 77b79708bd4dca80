/*
 * Entry screen of the blood sugar section: it loads bloodSugar.html, fetches the user's diabetes
 * data for it and routes to the record or input screens. It takes no arguments, and the user id
 * comes from the "userinfo" shared preferences. The page asks for data through LoadData with
 * action loadBloodSugarData. The reply reaches handler from a worker thread, and handler passes
 * either a flag or the result object to the page's BindData. GoPage builds the bundle the child
 * fragments read, carrying the page name and this UserId.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.HealthDocumentActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarFragment extends X5Fragment {

    /**
     * Decimal text of the stored int id, such as "1024"; it is "0" when no id was saved.
     */
    String UserId;
    private HandyView parentHandyView;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 定义一个Handler，用于处理下载线程与UI间通讯
            super.handleMessage(msg);
            ((BaseActivity) (getActivity())).hideProgress();
            switch (msg.what) {
                case 0:
                    // An empty-string reply is reported to the page as the string 'true' in place
                    // of data, so BindData must tell the two forms apart.
                    if ("" == msg.obj) {
                        final Boolean flag = true;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // String.valueOf(true) gives true, so the script run is
                                // javascript:BindData('true').
                                mWebView.loadUrl("javascript:BindData('" + String.valueOf(flag) + "')");
                            }
                        });
                    } else {
                        final JSONObject obj = (JSONObject) msg.obj;
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The object goes over as a quoted, escaped JSON string, which
                                // BindData has to parse.
                                mWebView.loadUrl("javascript:BindData(" + JSONObject.quote(obj.toString()) + ")");
                            }
                        });
                    }
                    break;
            }

        }
    };

    public static BloodSugarFragment newInstance(Bundle bundle) {
        BloodSugarFragment fragment = new BloodSugarFragment();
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
        parentHandyView.setMiddleViewText("测血糖");
        parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back here finishes the activity, whereas the record and input screens opened
                // from this one pop back to it.
                getActivity().finish();
            }
        });
        SharedPreferences sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);// 读取sp
        // getInt returns 0 when the key is absent. The id is kept as text because it is sent as a
        // form value and put into child bundles.
        UserId = String.valueOf(sp.getInt("UserID", 0));
        mPage = "bloodSugar.html";
        mWebView.loadUrl("file:///android_asset/healthdocument/" + mPage);
    }

    @Override
    public void GoPage(JSONObject json)// 通过js传递过来的Json与C端通信,进行页面跳转
    {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("page", json.getString("page"));
            bundle.putString("UserId", UserId);
            // Only bloodSugar_record.html opens the record list; every other page name opens the
            // input screen with that page.
            if ("bloodSugar_record.html".equals(json.getString("page"))) {
                ((BaseActivity) (getActivity())).changeFragment(BloodSugarRecordFragment.newInstance(bundle));
            } else {
                ((BaseActivity) (getActivity())).changeFragment(BloodSugarInputFragment.newInstance(bundle));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void LoadData(JSONObject json)// 通过js传递过来的Json与C端通信
    {
        try {
            if ("loadBloodSugarData".equals(json.getString("action"))) {
                List<NameValuePair> postdata = new ArrayList<NameValuePair>();
                // Only the user id is sent here, with no Type field.
                postdata.add(new BasicNameValuePair("UserID", UserId));
                IntelligentRunnable thread = new IntelligentRunnable(handler, getActivity(), postdata,
                        CtHttpHelper.Diabetes);
                new Thread(thread).start();
                ((BaseActivity) (getActivity())).showProgress();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
