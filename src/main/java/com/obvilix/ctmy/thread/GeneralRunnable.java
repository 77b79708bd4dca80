/*
 * Runs one HTTP request with the given URL and parameters, parses the reply as JSON, and reports
 * the outcome through the base class's sendMessage. It sends 0 with the "data" array when state is
 * "success" and that array is non-empty. It sends 0 with an empty string when the array is empty
 * or absent, or when "message" equals the fixed string compared below. Every other case gives -1.
 */
package com.obvilix.ctmy.thread;

import android.content.Context;
import android.os.Handler;

import com.obvilix.ctmy.utils.StringUtils;
import com.calbedor.tools.android.BaseRunnable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralRunnable extends BaseRunnable {
	private	Context context;
	private	List<NameValuePair> list;
	private  String url;
	public  GeneralRunnable(Handler mHandler, Context context,List<NameValuePair> list,String url) {
		super(mHandler);
		this.context = context;
		this.list = list;
		this.url = url;
	}

	@Override
	public void run() {
		String result = HttpHelper.getResult(url, list);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String time = df.format(new Date());
		System.out.println("Runnableresult================>"+time);
		// Any reply that StringUtils.isEmpty rejects, and any reply that is not a JSON object,
		// ends in -1 with an empty string.
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String state = jsonObject.optString("state");
				if("success".equals(state)){
					List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
					JSONArray json = jsonObject.optJSONArray("data");
					if(json!=null&&json.length()>0){
						mlist = StringUtils.jsonToList(json);
						// The raw JSONArray is what gets sent, not the list of maps built from it
						// on the line above.
						sendMessage(0, json);
					}else{
						sendMessage(0, "");
					}
				}else if("暂无数据".equals(jsonObject.optString("message"))){
					sendMessage(0, "");
				}else{
					sendMessage(-1, "");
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
