/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): the WeChat platform, a chat
 * or Moments, for an app id. No WeChat client is installed here to share through.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	/** The stand-in's panel lists the platforms its config names: there is nothing to add. */
	public void addToSocialSDK() {
	}
}
