/*
 * Fetches a column list from the caller's URL and parameters and caches it in the content provider
 * under the parent id mId. Only a "success" reply with a non-empty "data" array replaces the
 * cached rows, and then code 0 is sent with mId. Every other outcome sends -1 with an empty
 * string: empty result, other state, missing or empty array, or unparsable JSON. The old rows are
 * deleted only on that path, so a failed or empty reply leaves the earlier columns in place.
 */
package com.obvilix.ctmy.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.utils.StringUtils;
import com.calbedor.tools.android.BaseRunnable;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnsRunnable extends BaseRunnable {
	private Context context;
	private String url;
	private List<NameValuePair> list;
	private String mId;

	public ColumnsRunnable(Handler mHandler, Context context,
			List<NameValuePair> list, String url, String mId) {
		super(mHandler);
		this.context = context;
		this.list = list;
		this.url = url;
		this.mId = mId;
	}

	@Override
	public void run() {
		String result = HttpHelper.getResult(url, list);
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String state = jsonObject.optString("state");
				if ("success".equals(state)) {
					JSONArray json = jsonObject.optJSONArray("data");
					if (json != null) {
						if (json.length() > 0) {
							// Deleting before the insert makes the new set replace the old columns
							// for this parent rather than add to them. The filter uses mId, not
							// the ParentID values inside the items.
							context.getContentResolver().delete(
									DZContentProvider.COLUMN_URI,
									"ParentID=?", new String[] { mId });
							ContentValues[] valuess = new ContentValues[json
									.length()];
							for (int i = 0; i < json.length(); i++) {
								JSONObject datajson = json.optJSONObject(i);
								// A non-object element is skipped, and its slot in valuess stays
								// null.
								if (datajson != null) {
									ContentValues map = new ContentValues();
									map.put("MenuID", datajson.optInt("MenuID"));
									map.put("ParentID", datajson.optInt("ParentID"));
									map.put("MenuName", datajson.optString("MenuName"));
									map.put("IsShow", datajson.optBoolean("IsShow"));
									map.put("Onsort", datajson.optString("Onsort"));
									map.put("isZixun", datajson.optBoolean("isZixun"));
									map.put("Description", datajson.optString("Description"));
									map.put("DataUrl",datajson.optString("DataUrl"));
									map.put("Createtime",datajson.optString("Createtime"));
									map.put("MenuCss",datajson.optString("MenuCss"));
									valuess[i] = map;
								}
							}
							context.getContentResolver().bulkInsert(
									DZContentProvider.COLUMN_URI, valuess);
							// The return keeps the -1 below from also being sent, so -1 there
							// means an empty array.
							sendMessage(0, mId);
							return;
						}
						sendMessage(-1, "");
					} else {
						sendMessage(-1, "");
					}
				} else {
					sendMessage(-1, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendMessage(-1, "");
			}
		} else {
			sendMessage(-1, "");
		}
	}
}
