/*
 * Posts the parameters to the given URL and reports only the reply's "message" field: 0 with it on
 * state "success", -1 with it on any other state, and -1 with an empty string when
 * StringUtils.isEmpty rejects the reply or it cannot be parsed.
 */
package com.obvilix.ctmy.thread;

import android.content.Context;
import android.os.Handler;

import com.obvilix.ctmy.utils.StringUtils;
import com.calbedor.tools.android.BaseRunnable;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyRunnable extends BaseRunnable {
	private	Context context;
	private	List<NameValuePair> list;
	private  String url;
	public  ReplyRunnable(Handler mHandler, Context context,List<NameValuePair> list,String url) {
		super(mHandler);
		this.list = list;
		this.context = context;
		this.url = url;
	}

	@Override
	public void run() {
		System.out.println("=====list======"+list);
		String result = HttpHelper.getResult(url, list);
		System.out.println("=====result======"+result);
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject json_result = new JSONObject(result);
				String state = json_result.optString("state");
				String message = json_result.optString("message");
				// A reply without "message" still reports, with an empty string, since optString
				// defaults to it.
				if(state.equals("success")){
					sendMessage(0, message);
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
