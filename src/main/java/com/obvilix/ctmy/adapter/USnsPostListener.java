/*
 * Reports the outcome of a share: code 200 shows a success toast unless the platform name has the
 * prefix tested below, and any other code shows a failure toast with the code, plus an extra note
 * for -101. In both cases the listener then removes itself from the controller's config.
 */
package com.obvilix.ctmy.adapter;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class USnsPostListener implements SocializeListeners.SnsPostListener {

	private Context mContext;
	private UMSocialService mController;
	/**
	 * The three-argument constructor stores null as an empty string; the two-argument one leaves
	 * it null.
	 */
	private String remoteid;

	public USnsPostListener(Context context, UMSocialService controller) {
		mContext = context;
		mController = controller;
	}

	public USnsPostListener(Context context, UMSocialService controller,String remoteid) {
		this(context, controller);
		this.remoteid = remoteid == null ? "" : remoteid;
	}


	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

		if (eCode == 200) {
			if (!platform.toString().startsWith("weixin")) {
				Toast.makeText(mContext, "分享成功.", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			String eMsg = "";
			if (eCode == -101) {
				eMsg = "没有授权";
			}
			Toast.makeText(mContext, "分享失败[" + eCode + "] " +
					eMsg, Toast.LENGTH_SHORT).show();
		}

		mController.getConfig().unregisterListener(this);
	}

}
