/*
 * Posts the parameters to the given URL and reads a reply keyed by "code" and "msg" rather than
 * "state" and "message": code "0" gives 0 with msg, any other code gives -1 with msg.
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

public class Runnables extends BaseRunnable {
	private	List<NameValuePair> list;
	private  String url;
	String msg;
	public  Runnables(Handler mHandler, Context context,List<NameValuePair> list,String url) {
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
				// optString turns a numeric 0 into the string "0", so both {"code":0} and
				// {"code":"0"} match.
				String code = jsonObject.optString("code");
				String msg = jsonObject.optString("msg");
				if("0".equals(code)){
					sendMessage(0, msg);
				}else{
					sendMessage(-1, msg);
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
