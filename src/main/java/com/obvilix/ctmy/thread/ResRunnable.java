/*
 * Fetches one page of articles through HttpHelper.getResList and stores them through the
 * ContentResolver, in the search table when MenuID is "0" or in the per-menu list table otherwise,
 * then reports with a Bundle. The first page clears the rows this class wrote earlier before
 * inserting, so repeated first-page loads do not pile up, while later pages add to them. Rows from
 * "list" get type 1 and rows from "toplist" get type 0; both carry F_Id "null", which the delete
 * calls match. A reply state of "error", a null reply or any JSON error gives -1 with null.
 */
package com.obvilix.ctmy.thread;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.obvilix.ctmy.dao.DZContentProvider;
import com.calbedor.tools.android.BaseRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResRunnable extends BaseRunnable {
	Context mContext;
	String Imei;
	String MenuID;
	String Count;
	String PageIndex;
	String KeyWord;

	/**
	 * Short form for a request without a keyword; KeyWord is set to an empty string.
	 */
	public ResRunnable(Handler mHandler, Context context, String mImei,
			String mMenuID, String mCount, String mPageIndex) {
		super(mHandler);
		mContext = context;
		Imei = mImei;
		MenuID = mMenuID;
		Count = mCount;
		PageIndex = mPageIndex;
		KeyWord = "";
	}

	public ResRunnable(Handler mHandler, Context context, String mImei,
			String mMenuID, String mCount, String mPageIndex, String KeyWord) {
		super(mHandler);
		mContext = context;
		Imei = mImei;
		MenuID = mMenuID;
		Count = mCount;
		PageIndex = mPageIndex;
		this.KeyWord = KeyWord;
	}

	@Override
	public void run() {
		JSONObject result = HttpHelper.getResList(Imei, MenuID, Count,
				PageIndex, KeyWord);
		try {
			if (result != null) {
				// getString throws when "state" is missing, which lands in the catch and sends -1;
				// any state other than "error" is treated as data.
				String state = result.getString("state");
				if ("error".equals(state)) {
					sendMessage(-1, null);
				} else {
					int dataHas = 0;
					JSONObject json = result.getJSONObject("data");
					// optInt gives 0 when "AllCount" is absent; the value is passed on as
					// dataCount, independent of how many rows are stored.
					int dataCount = json.optInt("AllCount");
					// The search table is cleared for MenuID "0" on the first page, so a refresh
					// replaces the results and later pages append.
					if ("0".equals(MenuID) && PageIndex.equals("1")) {
						mContext.getContentResolver().delete(
								DZContentProvider.RES_Search_URI,
								"F_Id =?",
								new String[] { "null" });
					}
					// PageIndex is compared by calling equals on it, so it must be non-null; only
					// page "1" clears rows, and only those with this MenuID and F_Id "null".
					if (PageIndex.equals("1")) {
						mContext.getContentResolver().delete(
								DZContentProvider.RES_URI,
								"MenuID=? and F_Id =?",
								new String[] { MenuID, "null" });
					}

					// Both arrays are fetched with getJSONArray, so a reply missing either "list"
					// or "toplist" throws and ends in -1 before anything is inserted, although the
					// first-page deletes above have already run.
					JSONArray list = json.getJSONArray("list");
					JSONArray toplist = json.getJSONArray("toplist");

					if (list != null && list.length() > 0) {
						ContentValues[] valueslist = new ContentValues[list
								.length()];
						for (int i = 0; i < list.length(); i++) {
							JSONObject datajson = list.optJSONObject(i);
							ContentValues map = new ContentValues();
							map.put("MenuID", datajson.optInt("MenuID"));
							map.put("ArtID", datajson.optInt("ArtID"));
							map.put("ArtName", datajson.optString("ArtName"));
							map.put("Author", datajson.optString("Author"));
							map.put("IsCheck", datajson.optInt("IsCheck"));
							// Keeps at most the first 10 characters, so a value shaped like "yyyy-MM-dd
							// HH:mm:ss" is stored as "yyyy-MM-dd".
							map.put("PublishDate",
									datajson.optString("PublishDate").substring(
											0, Math.min(10, datajson.optString("PublishDate").length())));
							map.put("Description",
									datajson.optString("Description"));
							map.put("Source", datajson.optString("Source"));
							map.put("ArtCss", datajson.optInt("ArtCss"));
							map.put("ShortUrl", datajson.optString("ShortUrl"));
							map.put("Imgurl", datajson.optString("Imgurl"));
							map.put("Istop", datajson.optBoolean("Istop"));
							map.put("ArtType", datajson.optBoolean("ArtType"));
							map.put("Counts", datajson.optInt("Counts"));
							map.put("F_Id", "null");
							// IsOnclick is stored as 1 or 0; a missing value becomes 0.
							if (datajson.optBoolean("IsOnclick")) {
								map.put("IsOnclick", 1);
							} else {
								map.put("IsOnclick", 0);
							}
							map.put("type", 1);
							map.put("Lunurl", datajson.optString("Lunurl"));
							valueslist[i] = map;
						}
						// The destination follows the same MenuID rule as the deletes: "0" goes to
						// the search URI, others to the list URI built from MenuID.
						if ("0".equals(MenuID)) {
							mContext.getContentResolver()
									.bulkInsert(
											DZContentProvider.RES_Search_URI,
											valueslist);
						} else {
							Uri tmpUri = DZContentProvider.createUri(
									DZContentProvider.RES_LIST_URI, MenuID);
							mContext.getContentResolver().bulkInsert(tmpUri,
									valueslist);
						}
						dataHas++;
					}
					ContentValues[] valuestoplist = new ContentValues[toplist
							.length()];
					if (toplist != null && toplist.length()>0) {
						for (int i = 0; i < toplist.length(); i++) {
							JSONObject datajson = toplist.optJSONObject(i);
							ContentValues map = new ContentValues();
							map.put("MenuID", datajson.optInt("MenuID"));
							map.put("ArtID", datajson.optInt("ArtID"));
							map.put("ArtName", datajson.optString("ArtName"));
							map.put("Author", datajson.optString("Author"));
							map.put("IsCheck", datajson.optInt("IsCheck"));
							map.put("PublishDate",
									datajson.optString("PublishDate").substring(
											0, Math.min(10, datajson.optString("PublishDate").length())));
							map.put("Description",
									datajson.optString("Description"));
							map.put("Source", datajson.optString("Source"));
							map.put("ArtCss", datajson.optInt("ArtCss"));
							map.put("ShortUrl", datajson.optString("ShortUrl"));
							map.put("Imgurl", datajson.optString("Imgurl"));
							map.put("Istop", datajson.optBoolean("Istop"));
							map.put("ArtType", datajson.optBoolean("ArtType"));
							map.put("Counts", datajson.optInt("Counts"));
							map.put("F_Id", "null");
							if (datajson.optBoolean("IsOnclick")) {
								map.put("IsOnclick", 1);
							} else {
								map.put("IsOnclick", 0);
							}
							map.put("type", 0);
							map.put("Lunurl", datajson.optString("Lunurl"));
							valuestoplist[i] = map;
						}
						if ("0".equals(MenuID)) {
							mContext.getContentResolver()
									.bulkInsert(
											DZContentProvider.RES_Search_URI,
											valuestoplist);
						} else {
							Uri tmpUri = DZContentProvider.createUri(
									DZContentProvider.RES_LIST_URI, MenuID);
							mContext.getContentResolver().bulkInsert(tmpUri,
									valuestoplist);
						}
						if (valuestoplist.length > 0) {
							dataHas++;
						}
					}
					// dataHas counts the non-empty arrays, from 0 to 2: for example 5 list items
					// and an empty toplist give dataHas 1, with dataCount taken from AllCount.
					Bundle bundle = new Bundle();
					bundle.putInt("dataHas", dataHas);
					bundle.putInt("dataCount", dataCount);
					sendMessage(0, bundle);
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
