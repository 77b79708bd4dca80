/*
 * Posts the parameters to the given URL and forwards the reply's "data" field as a string: 0 with
 * that string on state "success", otherwise -1 with the reply's "message" field.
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

public class GetOrderInfoRunnable extends BaseRunnable {
	private	Context context;
	private	List<NameValuePair> list;
	private  String url;
	public  GetOrderInfoRunnable(Handler mHandler, Context context,List<NameValuePair> list,String url) {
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
				// optString yields an empty string for a missing key, so state is never null and a
				// reply without "state" goes to -1; a nested data object arrives as its JSON text.
				String state = json_result.optString("state");
				String message = json_result.optString("message");
				String data = json_result.optString("data");
				if(state.equals("success")){
					sendMessage(0, data);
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
