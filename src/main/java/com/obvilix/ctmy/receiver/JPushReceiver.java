/*
 * Handles three push broadcast actions. A received custom message or notification stores its text,
 * type and url through the content provider. An opened notification starts an activity in a new
 * task. The extra JSON is parsed once per broadcast, and any other action is ignored.
 */
package com.obvilix.ctmy.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvilix.ctmy.activity.PushListActivity;
import com.obvilix.ctmy.activity.PushMessageActivity;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送接收：收到的每条通知/自定义消息存入 t_push（系统公告列表），点开通知打开其 url。
 * 附加字段 EXTRA_EXTRA 为 JSON：type（"0" 系统通知，其余为异常警告，缺省 "0"）、url（可空）。
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		// extra() never returns null, because missing, empty or unparsable text yields an empty
		// object. The optString reads below therefore fall back to their defaults.
		JSONObject extra = extra(bundle.getString(JPushInterface.EXTRA_EXTRA));
		String action = intent.getAction();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			save(context, bundle.getString(JPushInterface.EXTRA_MESSAGE), extra);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			save(context, bundle.getString(JPushInterface.EXTRA_ALERT), extra);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// optString returns "" for a missing key, so a notification without url takes the list
			// branch.
			String url = extra.optString("url");
			Intent open;
			// 没有 url 的通知打开系统公告列表
			if (StringUtils.isEmpty(url)) {
				open = new Intent(context, PushListActivity.class);
			} else {
				open = new Intent(context, PushMessageActivity.class);
				open.putExtra("url", url);
				open.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			}
			// The receiver's context is not an activity, so starting one from it needs a new task.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(open);
		}
	}

	private void save(Context context, String contents, JSONObject extra) {
		ContentValues values = new ContentValues();
		values.put("contents", contents);
		// A missing type is stored as "0", the system-notice kind.
		values.put("type", extra.optString("type", "0"));
		// A missing url is stored as "", not null.
		values.put("url", extra.optString("url"));
		context.getContentResolver().insert(DZContentProvider.PUSH_URI, values);
	}

	private JSONObject extra(String json) {
		if (!StringUtils.isEmpty(json)) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached for empty input and also after a parse error.
		return new JSONObject();
	}
}
