/*
 * Shows a circle page in a web view and fills it with data fetched for the current user.
 * onActivityCreated sets up the activity's title bar, reads "UserId" and "page" from the arguments
 * and loads that page from the bundled healthcircle assets. Once the page has loaded, a
 * GeneralRunnable on a new thread is given the user ID and the handler. A message with code 0
 * carries a JSONArray that is escaped and passed to the page's BindData function. GoPage handles
 * navigation requests from the page, and only "circle_detail.html" leads to a
 * CircleDetailFragment.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.view.HandyView;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleFragment extends X5Fragment {
    String UserId;
    /**
     * The bundle must hold the "UserId" and "page" strings that onActivityCreated reads.
     */
    public static MyCircleFragment newInstance(Bundle bundle) {
        MyCircleFragment f = new MyCircleFragment();
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inithandy();
        Bundle bundle = getArguments();
        UserId = bundle.getString("UserId");
        mWebView.loadUrl("file:///android_asset/healthcircle/"+bundle.getString("page"));
    }
    @Override
    protected void onPageLoaded(WebView view, String url) {
        // The request starts only after the page has loaded, so the BindData call in the handler
        // always targets a page that is already in place.
        List<NameValuePair> MyList = new ArrayList<NameValuePair>();
        MyList.add(new BasicNameValuePair("UserID", UserId));
        GeneralRunnable mythread = new GeneralRunnable(handler, getActivity(), MyList, CtHttpHelper.GetCircleType);
        new Thread(mythread).start();
    }

    /**
     * Only message code 0 is handled, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                        // An obj that is the empty string is skipped, and anything else is cast to
                        // JSONArray.
                        if("" != msg.obj){
                            final JSONArray array = (JSONArray)msg.obj;
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The JSON text is escaped and wrapped in single quotes, so
                                    // BindData receives it as one string argument.
                                    mWebView.loadUrl("javascript:BindData(\'"+toJsStringContent(array.toString())+"\')");
                                }
                            });
                        }
                    break;
            }
        }
    };

    /**
     * Escapes text so it can sit inside a single-quoted JavaScript literal in a javascript: URL.
     * '%' becomes \x25 so that URL decoding cannot change it. For example, a'b%c becomes
     * a\'b\x25c. U+2028 and U+2029 are escaped because some JavaScript engines treat them as line
     * ends inside string literals.
     */
    private static String toJsStringContent(String s) {
        // Sixteen extra characters of capacity leave room for a few escapes before the builder has
        // to grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '%': sb.append("\\x25"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void GoPage(JSONObject json) {
        super.GoPage(json);
        try {
            Bundle b = new Bundle();
            b.putString("page",json.getString("page"));
            b.putString("UserId",UserId);
            b.putString("id",json.getString("id"));
            if("circle_detail.html".equals(json.getString("page"))){
                ((BaseActivity)getActivity()).changeFragment(CircleDetailFragment .newInstance(b));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    HandyView parentHandyView;
     /**
      * Sets the title, hides the right button and makes the left button go back one fragment.
      */
     private void inithandy() {
        FragmentActivity parentActivity = getActivity();
        if(parentActivity instanceof HealthyCircleActivity){
            HealthyCircleActivity activity = ((HealthyCircleActivity) parentActivity);
             parentHandyView = activity.handyView;
        }
         parentHandyView.setMiddleViewText("我的圈子");
         parentHandyView.setRightVisibility(View.GONE);
         parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 ((BaseActivity)getActivity()).backFragment();
             }
         });
    }
}
