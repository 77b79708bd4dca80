/*
 * Shows the symptom list page in the inherited web view and answers the page's requests for data
 * and navigation. onActivityCreated takes the title bar from the host activity, sends its back
 * button to backFragment and loads symptoms_list.html. When the page asks for action
 * "symptomslist", LoadData posts the id and sex from the fragment arguments on a background
 * thread, and the handler passes the returned JSONArray to the page's BindData function. GoPage
 * opens the disease fragment for a chosen symptom. isLoading stops a second fetch from starting
 * until the handler has received a reply.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.IntelligentActivity;
import com.obvilix.ctmy.activity.IntelligentListActivity;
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

/**
 * 智能诊断症状列表页面
 */
public class IntelligentSymptomFragment extends X5Fragment {
    private HandyView parentHandyView;

    public static IntelligentSymptomFragment newInstance(Bundle bundle) {
        IntelligentSymptomFragment fragment = new IntelligentSymptomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        FragmentActivity activity = getActivity();
        // The host must be an IntelligentActivity or an IntelligentListActivity; any other
        // activity fails the second cast with a ClassCastException.
        if (activity instanceof IntelligentActivity)
        parentHandyView = ((IntelligentActivity) activity).handyView;
        else
            parentHandyView = ((IntelligentListActivity) activity).handyView;
        parentHandyView.setMiddleViewText("症状列表");
        parentHandyView.setRightVisibility(View.GONE);
        parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((BaseActivity)getActivity()).backFragment();
            }
        });
        mPage = "symptoms_list.html";
        mWebView.loadUrl(mBasePath + mPage);
    }
    boolean isLoading = false;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This is cleared before the switch, so both a result (what 0) and an error (what -1)
            // let the page request the list again.
            isLoading = false;
            switch (msg.what) {
                case 0:
                    if("" != msg.obj)
                    {
                        final JSONArray array = (JSONArray)msg.obj;
                        // The call is posted so that loadUrl runs from the web view's own message
                        // queue.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // escape so the JSON text survives inside a single-quoted JS string
                                mWebView.loadUrl("javascript:BindData('"
                                        + array.toString().replace("\\", "\\\\").replace("'", "\\'") + "')");
                            }
                        });

                    }
                    break;
                case -1:
                    System.out.println("handleMessage================>MSG_ERROR");
                    break;
            }
        }
    };

    @Override
    protected void onPageLoaded(WebView view, String url) {

    }

    @Override
    public void GoPage(JSONObject jsonObj) {
        try {
            Bundle bundle = new Bundle();
            // All three keys must be in the page's object. A missing key throws JSONException,
            // which is only logged, and no fragment is opened.
            bundle.putString("id", jsonObj.getString("symptom_id"));
            bundle.putString("sex", jsonObj.getString("sex"));
            bundle.putString("page", jsonObj.getString("page"));
            ((BaseActivity) getActivity()).changeFragment(IntelligentDiseaseFragment.newInstance(bundle));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void LoadData(JSONObject jsonObj) {
        try {
            String cmd = jsonObj.getString("action");
            // Other actions are ignored, as is a repeat request while a fetch is still running.
            // The page gets no reply in either case.
            if("symptomslist".equals(cmd) && !isLoading)
            {
                isLoading = true;
                Bundle bundle = getArguments();
                List<NameValuePair> postdata = new ArrayList<>();
                // id and sex come from the Bundle that was passed to newInstance.
                postdata.add(new BasicNameValuePair("id", bundle.getString("id")));
                postdata.add(new BasicNameValuePair("sex", bundle.getString("sex")));
                GeneralRunnable thread = new GeneralRunnable(handler,getActivity(),
                        postdata, CtHttpHelper.SymptomList);
                // The reply reaches handler as message 0 carrying a JSONArray, or as message -1 on
                // error.
                new Thread(thread).start();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
