/*
 * Stand-in for the WeChat Open SDK's PayReq (served by no registry): a WeChat Pay request, as the
 * merchant's server signs it.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
