/*
 * Shows one shop's details in shop_detail.html. The shop id arrives as the "Id" argument. Once the
 * WebView reports a finished load, onPageLoaded requests the shop from CtHttpHelper.GetShopByID on
 * a worker thread. handler then binds the address, name, phone, synopsis, recommendation and first
 * article image to the page. Script calls to GoPage close the activity, and LoadData does nothing.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BsinessDetailFragment extends X5Fragment {
    /**
     * Shop id from the "Id" argument, sent as ShopID.
     */
    String id;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 定义一个Handler，用于处理下载线程与UI间通讯
            super.handleMessage(msg);
            if (getActivity() == null) return; // the fragment has left its activity
            ((BaseActivity) (getActivity())).hideProgress();
            switch (msg.what) {
                case 0:
                    if ("" == msg.obj) break; // 暂无数据
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        // optJSONObject(0) returns null for an empty ArtList, which leaves Logo
                        // empty. A reply without ArtList throws here, and nothing is bound.
                        JSONObject json = obj.getJSONArray("ArtList").optJSONObject(0);
                        // optString returns an empty string for a missing field, so absent text
                        // fields still reach the page as empty strings.
                        String Address = obj.optString("Address");
                        String ShopName = obj.optString("ShopName");
                        String Phone = obj.optString("Phone");
                        String Synopsis = obj.optString("Synopsis");
                        String Recommend = obj.optString("Recommend");
                        String Logo = json == null ? "" : json.optString("FilePath");
                        // 以转义后的字符串字面量传参，避免内容中的引号破坏脚本
                        mWebView.loadUrl("javascript:BindDataDetail(" + JSONObject.quote(Address) + "," + JSONObject.quote(ShopName) + "," + JSONObject.quote(Phone) + "," + JSONObject.quote(Synopsis) + "," + JSONObject.quote(Recommend) + "," + JSONObject.quote(Logo) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    public static BsinessDetailFragment newInstance(Bundle bundle) {
        BsinessDetailFragment fragment = new BsinessDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        id = getArguments().getString("Id");
        mWebView.loadUrl("file:///android_asset/Bsiness/shop_detail.html");
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        // Every finished load except one ending in Bsiness/null starts a fetch, so reloading the
        // page fetches the shop again.
        if (!"file:///android_asset/Bsiness/null".equals(url)) {
            List<NameValuePair> MyList = new ArrayList<NameValuePair>();
            MyList.add(new BasicNameValuePair("ShopID", id));
            IntelligentRunnable mythread = new IntelligentRunnable(handler, getActivity(), MyList,
                    CtHttpHelper.GetShopByID);
            new Thread(mythread).start();
            ((BaseActivity) (getActivity())).showProgress();
        }
    }

    @Override
    public void LoadData(JSONObject json)// 通过js传递过来的Json与C端通信
    {

    }

    @Override
    public void GoPage(JSONObject json)// 通过js传递过来的Json与C端通信,进行页面跳转
    {
        // Any request from the page closes the whole activity, whatever its content.
        getActivity().finish();
    }
}
