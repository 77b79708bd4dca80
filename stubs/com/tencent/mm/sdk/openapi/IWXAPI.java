/*
 * Stand-in for the WeChat Open SDK's IWXAPI (served by no registry): the app's link to the WeChat
 * client. There is no WeChat client here (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** false when the request did not reach WeChat. */
	boolean sendReq(BaseReq req);
}
