/*
 * Posts the given form fields and files to url as UTF-8 through HttpUtility.postFormByCharset and
 * reads "state" and "message" from the JSON reply. "success" sends code 0 and any other state
 * sends -1, each carrying the server's message. A JSON or I/O failure sends -1 with an empty
 * string.
 */
package com.obvilix.ctmy.thread;

import android.content.Context;
import android.os.Handler;

import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.BaseRunnable;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileRunnable extends BaseRunnable {
	Context mContext;
	Map<String, File> file;
	Map<String, String> postData;
	String url;

	public FileRunnable(Handler mHandler, Context context,
			Map<String, String> postData, Map<String, File> file, String url) {
		super(mHandler);
		this.mContext = context;
		this.postData = postData;
		this.file = file;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			String result = HttpUtility.postFormByCharset(url, postData, file,
					"utf-8");
			// A reply that is not valid JSON throws JSONException here and ends in the -1 ""
			// branch.
			JSONObject json_result = new JSONObject(result);
			String state = json_result.optString("state");
			String message = json_result.optString("message");
			// The message is forwarded on both outcomes, so the caller can show the server's text
			// on failure as well as success.
			if ("success".equals(state)) {
				sendMessage(0, message);
			} else {
				sendMessage(-1, message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			sendMessage(-1, "");
		} catch (IOException e) {
			e.printStackTrace();
			sendMessage(-1, "");
		}
	}
}
