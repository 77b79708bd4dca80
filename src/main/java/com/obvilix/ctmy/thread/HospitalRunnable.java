/*
 * Requests a list from the given URL and turns the array at data.list into maps with
 * StringUtils.jsonToList before reporting it. The converted list is sent with 0 on success. An
 * empty string is sent with 0 when the list is missing or empty, or when the message matches the
 * fixed string. Every other case gives -1.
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

public class HospitalRunnable extends BaseRunnable {
	private	Context context;
	private	List<NameValuePair> list;
	private  String url;
	public  HospitalRunnable(Handler mHandler, Context context,List<NameValuePair> list,String url) {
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
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String state = jsonObject.optString("state");
				if("success".equals(state)){
					List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
					// A reply without a "data" object counts as one without a list.
					JSONObject data = jsonObject.optJSONObject("data");
					JSONArray json_p = data == null ? null : data.optJSONArray("list");
					if(json_p!=null&&json_p.length()>0){
						mlist = StringUtils.jsonToList(json_p);
						// Unlike the raw JSON that GeneralRunnable sends, receivers here get the
						// List of maps built just above.
						sendMessage(0, mlist);
					}else{
						sendMessage(0, "");
					}
				}else if("暂无数据".equals(jsonObject.optString("message"))){
					sendMessage(0, "");
				}else{
					// A failing state without the fixed message, such as "error", gives -1 with an
					// empty string, so the server's message is not passed on.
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
