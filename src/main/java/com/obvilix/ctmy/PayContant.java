/*
 * Groups the merchant ID, application ID and API key strings as compile-time constants.
 */
package com.obvilix.ctmy;

public class PayContant {
	/** 商户ID */
	public static final String MCH_ID = "YOUR_MCH_ID";
	/** 应用ID */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/** API密钥 */
	public static final String API_KEY = "YOUR_API_KEY";
}
