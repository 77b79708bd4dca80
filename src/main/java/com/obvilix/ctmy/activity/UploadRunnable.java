/*
 * Sends the user id, description, nickname and one image file, under the field "img1", as a
 * multipart form to the user-edit endpoint, then reports to the given handler. It sends 0 when the
 * JSON reply's "state" is "success" and -1 otherwise. It is meant to run on its own thread, as
 * started by UpdateUserActivity.
 */
package com.obvilix.ctmy.activity;

import android.os.Handler;

import com.obvilix.ctmy.thread.CtHttpHelper;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.BaseRunnable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UploadRunnable extends BaseRunnable {

	private String path;
	private String userId;// "UserID"
	private String NickName;// "NickName"
	private String Description;// 个人描述 "Description"
	public UploadRunnable(Handler mHandler, String userId, String path,
			String Description, String NickName) {
		super(mHandler);
		this.userId = userId;
		this.path = path;
		this.Description = Description;
		this.NickName = NickName;
	}

	@Override
	@SuppressWarnings({ "resource" })
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserID", userId); // key是你在网站的<input name="test"/>的test。 value是要传入的值
		map.put("Description", Description);
		map.put("NickName", NickName);
		
		try {
			File file = new File(path);
			Map<String, File> mfiles = new HashMap<String, File>();
			mfiles.put("img1", file);
			String content = HttpUtility.postForm(CtHttpHelper.HealthyCircleEditUser, map, mfiles);
			JSONObject jsonObject = new JSONObject(content);
			// optString gives an empty string when "state" is missing, so a reply without it
			// counts as a failure.
			if (jsonObject.optString("state").equals("success")) {
				sendMessage(0, "");
			} else {
				sendMessage(-1, "");
			}
		} catch (Exception e) {
			// Any error, such as an unreadable file, a network failure or a reply that is not
			// JSON, is reported as -1.
			e.printStackTrace();
			sendMessage(-1, "");
		}
	}
}
