/*
 * Asks the server whether a newer version exists and reports the answer to the Handler. run calls
 * getCheckVersion, which posts Type=0, Version and Package form fields and returns the reply's
 * "data" object only when "state" is "success". An empty body, another state, bad JSON or a
 * transport error all give null. run then copies Version, Urls and Description into the keys type,
 * url and desc and sends code 1, or sends -1 with null.
 */
package com.obvilix.ctmy.thread;

import android.content.Context;
import android.os.Handler;

import com.obvilix.ctmy.utils.StringUtils;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.BaseRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionRunnbale extends BaseRunnable {
	String Imei;
	String verson;
	String Package;

	public CheckVersionRunnbale(Handler mHandler,Context mcontext,String Imei,String verson , String Package) {
		super(mHandler);	
		this.Imei=Imei;
		this.verson=verson;
		this.Package=Package;
	}

	@Override
	public void run() {
		// Null is the only failure signal from getCheckVersion, so each failure inside it ends in
		// the -1 branch below.
		JSONObject versionInfo = getCheckVersion(Imei, verson,Package);
		if (versionInfo != null) {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				// getString throws JSONException for a missing key, so message 1 is sent only when
				// all three keys are present in the data object.
				map.put("type", versionInfo.getString("Version"));
				map.put("url",versionInfo.getString("Urls"));
				map.put("desc",versionInfo.getString("Description"));
				sendMessage(1, map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			sendMessage(-1, null);
		}
			
	}

	public static JSONObject getCheckVersion(String Imei,String verson , String Package) {
		try {
			System.out.println("进入了getCheckVersion");
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			postData.add(new BasicNameValuePair("Type","0"));
			postData.add(new BasicNameValuePair("Version",verson));
			postData.add(new BasicNameValuePair("Package",Package));

			// The form fields are posted UTF-8 encoded to the CheckVersion URL, which CtHttpHelper
			// builds from its API head.
			String result = HttpUtility.httpPostString(CtHttpHelper.CheckVersion,HttpHelper.heads, postData, "utf-8");
			if (StringUtils.isEmpty(result)) {
				return null;
			}
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				String state = jsonObject.optString("state");
				// optJSONObject gives null when "data" is absent or is not an object, so a
				// "success" reply without an object still returns null.
				JSONObject object=jsonObject.optJSONObject("data");
				if("success".equals(state)){
					return object;
				}else{
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void initCommonHead(List<NameValuePair> postData) {

	}

}
