/*
 * Requests one JSON object from the given URL and reports it. On state "success" the "data" object
 * is sent with 0, or the reply's "message" text when "data" is not an object. Otherwise -1 carries
 * that message, except that the fixed message string gives 0 with an empty string.
 */
package com.obvilix.ctmy.thread;

import android.content.Context;
import android.os.Handler;

import com.obvilix.ctmy.utils.StringUtils;
import com.calbedor.tools.android.BaseRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentRunnable extends BaseRunnable {
	private	List<NameValuePair> list;
	private  String url;
	public  IntelligentRunnable(Handler mHandler, Context context,List<NameValuePair> list,String url) {
		super(mHandler);
		this.list = list;
		this.url = url;
	}
	@Override
	public void run() {
		String result = HttpHelper.getResult(url, list);
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String state = jsonObject.optString("state");
				String message = jsonObject.optString("message");
				if("success".equals(state)){
					List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
					JSONObject json = jsonObject.optJSONObject("data");
					// When "data" is present as an object, it is sent as is; an empty one counts as
					// no data.
					if(json!=null){
						if(json.length()>0){
							sendMessage(0, json);
						}else{
							sendMessage(0, "");
						}
					}else{
						// Example: {"state":"success","message":"ok"} has no data object, so 0 is
						// sent with "ok"; a "data" array also takes this path, because
						// optJSONObject returns null for it.
						sendMessage(0, message);
					}
				}else if("暂无数据".equals(jsonObject.optString("message"))){
					sendMessage(0, "");
				}else{
					sendMessage(-1, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendMessage(-1, "");
			}
		}else {
			sendMessage(-1, "");
		}
	}

}
