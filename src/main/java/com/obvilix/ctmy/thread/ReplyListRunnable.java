/*
 * Posts the parameters to the fixed CtHttpHelper.ReplyLIST address and sends the whole parsed
 * reply object with 0 on state "success". Any other state gives 2, while a rejected or unparsable
 * reply gives -1.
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

public class ReplyListRunnable extends BaseRunnable {
	private	List<NameValuePair> mlist;
	Context context;
	public  ReplyListRunnable(Handler mHandler,Context mcontext, List<NameValuePair> list) {
		super(mHandler);
		mlist = list;
		context = mcontext;
	}
	@Override
	public void run() {
		System.out.println("=====list======"+mlist);
		String result = HttpHelper.getResult(CtHttpHelper.ReplyLIST, mlist);
		System.out.println("=====result======"+result);
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject json_result = new JSONObject(result);
				// Code 2 separates a reply that came back with a non-success state from an empty
				// or unparsable reply, which gives -1.
				if(json_result.optString("state").equals("success")){
					sendMessage(0, json_result);
				}else{
					sendMessage(2, "");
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
