package com.obvilix.ctmy.thread;

import com.calbedor.tools.HttpUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests the runnables share: a form POST to the backend, answered as text or JSON.
 */
public class HttpHelper {
	/** Request headers sent with every form POST. */
	public static Map<String, String> heads = new HashMap<String, String>();

	/**
	 * POSTs the form to url and returns the body, or null when the request fails.
	 */
	public static String getResult(String url, List<NameValuePair> list) {
		try {
			return HttpUtility.httpPostString(url, heads, list, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One page of a column's articles; MenuID "0" with a keyword searches all columns.
	 */
	public static JSONObject getResList(String imei, String menuId, String count,
			String pageIndex, String keyWord) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("Imei", imei));
		list.add(new BasicNameValuePair("MenuID", menuId));
		list.add(new BasicNameValuePair("PageSize", count));
		list.add(new BasicNameValuePair("PageIndex", pageIndex));
		list.add(new BasicNameValuePair("KeyWord", keyWord));
		return toJson(getResult(CtHttpHelper.ResList, list));
	}

	/**
	 * The community news blocks under F_Id, with their articles.
	 */
	public static JSONObject getCommunityResList(String fId) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("F_Id", fId));
		return toJson(getResult(CtHttpHelper.GetCommunityList, list));
	}

	private static JSONObject toJson(String result) {
		if (result == null || result.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
