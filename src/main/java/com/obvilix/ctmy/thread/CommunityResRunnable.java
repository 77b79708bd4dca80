/*
 * Loads the article list for one menu through HttpHelper.getCommunityResList and caches it in the
 * content provider. An "error" reply whose message is "暂无数据" sends code 0 with an empty string.
 * Any other non-null reply first deletes the rows whose F_Id is MenuID. It then inserts "list"
 * items tagged type 1 and "toplist" items tagged type 0, and finally sends code 0 with the
 * "menulist" array. A null reply or a JSONException sends -1 with null.
 */
package com.obvilix.ctmy.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obvilix.ctmy.dao.DZContentProvider;
import com.calbedor.tools.android.BaseRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityResRunnable extends BaseRunnable {
	String MenuID;
	Context mContext;

	public CommunityResRunnable(Handler mHandler, Context context, String MenuID) {
		super(mHandler);
		this.mContext = context;
		this.MenuID = MenuID;
	}

	@Override
	public void run() {
		// The "暂无数据" case is tested before any field access, so it reports success without
		// touching stored rows.
		JSONObject result = HttpHelper.getCommunityResList(MenuID);
		try {
			if (result != null
					&& "error"
							.equals(result
									.optString("state"))
					&& "暂无数据".equals(result
							.optString("message"))) {
				sendMessage(0, "");
			} else if (result != null) {
				int dataHas = 0;
				JSONObject json = result.getJSONObject("data");
				// optInt gives 0 when AllCount is missing.
				int dataCount = json.optInt("AllCount");
				// The delete runs before the three arrays are read. If "list", "toplist" or
				// "menulist" is missing, getJSONArray throws after the rows are already gone, and
				// -1 is sent. The delete always targets RES_URI.
				mContext.getContentResolver().delete(
						DZContentProvider.RES_URI,
						"F_Id=?", new String[] { MenuID });
				JSONArray list = json.getJSONArray("list");
				JSONArray toplist = json.getJSONArray("toplist");
				JSONArray menulist = json.getJSONArray("menulist");

				if (list != null && list.length() > 0) {
					ContentValues[] valueslist = new ContentValues[list
							.length()];
					for (int i = 0; i < list.length(); i++) {
						JSONObject datajson = list.optJSONObject(i);
							ContentValues map = new ContentValues();
							map.put("MenuID",
									datajson.optInt("MenuID"));
							map.put("ArtID",
									datajson.optInt("ArtID"));
							map.put("ArtName",
									datajson.optString("ArtName"));
							map.put("Author",
									datajson.optString("Author"));
							map.put("IsCheck",
									datajson.optInt("IsCheck"));
							// Math.min caps the end index at the string's length, so short values
							// don't throw. A 19-character value keeps its first 10 characters, and
							// a 7-character value stays whole.
							map.put("PublishDate", datajson
									.optString("PublishDate")
									.substring(0, Math.min(10, datajson.optString("PublishDate").length())));
							map.put("Description",
									datajson.optString("Description"));
							map.put("Source",
									datajson.optString("Source"));
							map.put("ArtCss",
									datajson.optInt("ArtCss"));
							map.put("ShortUrl",
									datajson.optString("ShortUrl"));
							map.put("Imgurl",
									datajson.optString("Imgurl"));
							map.put("Istop",
									datajson.optBoolean("Istop"));
							map.put("ArtType",
									datajson.optBoolean("ArtType"));
							map.put("Counts",
									datajson.optInt("Counts"));
							map.put("F_Id",
									datajson.optString("F_Id"));
							// IsOnclick is stored as 1 or 0, while Istop and ArtType are put as
							// booleans.
							if (datajson.optBoolean("IsOnclick")) {
								map.put("IsOnclick", 1);
							} else {
								map.put("IsOnclick", 0);
							}
							// type 1 marks rows from "list"; rows from "toplist" get 0, so readers
							// of the table can tell the two apart.
							map.put("type", 1);
							map.put("Lunurl",
									datajson.optString("Lunurl"));
							valueslist[i] = map;
					}
					// MenuID "0" sends the rows to the search table instead of the per-menu table.
					if("0".equals(MenuID)){
						mContext.getContentResolver().bulkInsert(
								DZContentProvider.RES_Search_URI, valueslist);
					}else{
						mContext.getContentResolver().bulkInsert(
								DZContentProvider.RES_URI, valueslist);
					}
					dataHas++;
				}
				ContentValues[] valuestoplist = new ContentValues[toplist
						.length()];
				if (toplist != null && toplist.length() > 0) {
					for (int i = 0; i < toplist.length(); i++) {
						JSONObject datajson = toplist
								.optJSONObject(i);
						ContentValues map = new ContentValues();
						map.put("MenuID",
								datajson.optInt("MenuID"));
						map.put("ArtID",
								datajson.optInt("ArtID"));
						map.put("ArtName",
								datajson.optString("ArtName"));
						map.put("Author",
								datajson.optString("Author"));
						map.put("IsCheck",
								datajson.optInt("IsCheck"));
						map.put("PublishDate", datajson
								.optString("PublishDate")
								.substring(0, Math.min(10, datajson.optString("PublishDate").length())));
						map.put("Description",
								datajson
										.optString("Description"));
						map.put("Source",
								datajson.optString("Source"));
						map.put("ArtCss",
								datajson.optInt("ArtCss"));
						map.put("ShortUrl",
								datajson.optString("ShortUrl"));
						map.put("Imgurl",
								datajson.optString("Imgurl"));
						map.put("Istop",
								datajson.optBoolean("Istop"));
						map.put("ArtType",
								datajson.optBoolean("ArtType"));
						map.put("Counts",
								datajson.optInt("Counts"));
						map.put("F_Id",
								datajson.optString("F_Id"));
						if (datajson.optBoolean("IsOnclick")) {
							map.put("IsOnclick", 1);
						} else {
							map.put("IsOnclick", 0);
						}
						map.put("type", 0);
						map.put("Lunurl",
								datajson.optString("Lunurl"));
						valuestoplist[i] = map;
					}
					if("0".equals(MenuID)){
						mContext.getContentResolver().bulkInsert(
								DZContentProvider.RES_Search_URI, valuestoplist);
					}else{
						mContext.getContentResolver().bulkInsert(
								DZContentProvider.RES_URI, valuestoplist);
					}
					
					// Inside this branch valuestoplist has the same length as toplist, so dataHas
					// grows whenever toplist is non-empty.
					if (valuestoplist.length > 0) {
						dataHas++;
					}

				}
				Bundle bundle = new Bundle();
				bundle.putInt("dataHas", dataHas);
				bundle.putInt("dataCount", dataCount);
				// Both outcomes use code 0. The receiver must check whether the object is a
				// JSONArray or the empty string, which is also what the "暂无数据" case sends.
				if (menulist != null && menulist.length() > 0) {
					sendMessage(0, menulist);
				} else {
					sendMessage(0, "");
				}
			} else {
				sendMessage(-1, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendMessage(-1, null);
		}
	}
}
