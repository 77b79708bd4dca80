/*
 * Bridge that the web page calls with a JSON message string. postMessage reads its cmd number and
 * passes the nested extra object to the fragment's GoPage (1), LoadData (2) or LoadSex (3).
 */
package com.obvilix.ctmy.fragment;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript与webview交互代理类
 */
public class JavaScriptAgent{
    IJavascriptAgentInterface fragment = null;

    public JavaScriptAgent(IJavascriptAgentInterface fragment)
    {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(message);

            // Any other cmd is ignored. Text that is not JSON, or that lacks cmd or extra, throws
            // JSONException, which is only logged.
            int cmd = jsonObj.getInt("cmd");
            switch (cmd)
            {
                case 1:
                    fragment.GoPage(jsonObj.getJSONObject("extra"));
                    break;
                case 2:
                    fragment.LoadData(jsonObj.getJSONObject("extra"));
                    break;
                case 3:
                    fragment.LoadSex(jsonObj.getJSONObject("extra"));
                    break;
                default:
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
